// Stand-in for Google Play services' GoogleAuthUtil (obfuscated name b_2; e extends it): a(context,
// accountName, scope) is getToken. It gives a token for a Google account on the device
// (AccountManager, type com.google), whatever the scope, and throws GoogleAuthException (a_2) for an
// account not on the device (e, the second name, throws d there, which the code that uses e reads as
// GoogleAuthException).
//
// Token form, agreed with the backend stand-in (stubs/backend), whose auth/google/ accepts it:
//     google-account:<the account's email>
// e.g. "google-account:alice@example.com"; the backend signs in (or signs up) the user with that email.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public class b_2 {
    public static final String TOKEN_PREFIX = "google-account:";

    /** getToken */
    public static String a(Context context, String accountName, String scope) throws IOException, a_2 {
        String token = token(context, accountName);
        if (token == null) {
            throw new a_2("BadUsername");
        }
        return token;
    }

    static String token(Context context, String accountName) {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return TOKEN_PREFIX + account.name;
            }
        }
        return null;
    }
}
