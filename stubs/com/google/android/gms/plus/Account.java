// Stand-in for Google Play services' Plus Account API (never named by the app: the type of
// Plus.AccountApi).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Account {
    Account() {
    }

    public void clearDefaultAccount(GoogleApiClient client) {
        client.clearDefaultAccount();
    }

    public String getAccountName(GoogleApiClient client) {
        android.accounts.Account account = client.getAccount();
        if (account == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return account.name;
    }
}
