// Stand-in for Google Play services' UserRecoverableAuthException under its second obfuscated name g:
// the exception d, which it extends.
package com.google.android.gms.auth;

import android.content.Intent;

public class g extends d {
    public g(String message, Intent intent) {
        super(message, intent);
    }
}
