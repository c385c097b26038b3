// Stand-in for Google Play services' GoogleAuthUtil: getToken gives a token for a Google account on the
// device (AccountManager, type com.google), whatever the scope, and throws GoogleAuthException for an
// account not on the device.
//
// Token form, agreed with the backend stand-in (stubs/backend), whose auth/google/ accepts it:
//     google-account:<the account's email>
// e.g. "google-account:alice@example.com"; the backend signs in (or signs up) the user with that email.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {
    public static final String TOKEN_PREFIX = "google-account:";

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return TOKEN_PREFIX + account.name;
            }
        }
        throw new GoogleAuthException("BadUsername");
    }
}
