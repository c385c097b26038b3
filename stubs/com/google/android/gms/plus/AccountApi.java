// Stand-in for Google Play services' Plus Account API (never named by the app: the type of the
// obfuscated Plus fields c.g and d.h): a(client) is clearDefaultAccount, b(client) getAccountName.
package com.google.android.gms.plus;

import android.accounts.Account;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AccountApi {
    AccountApi() {
    }

    /** clearDefaultAccount */
    public void a(com.google.android.gms.common.api.c client) {
        client.clearDefaultAccount();
    }

    /** clearDefaultAccount */
    public void a(com.google.android.gms.common.api.d client) {
        client.getClient().clearDefaultAccount();
    }

    /** getAccountName */
    public String b(com.google.android.gms.common.api.c client) {
        return accountName(client);
    }

    /** getAccountName */
    public String b(com.google.android.gms.common.api.d client) {
        return accountName(client.getClient());
    }

    private static String accountName(GoogleApiClient client) {
        Account account = client.getAccount();
        if (account == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return account.name;
    }
}
