// Stand-in for Google Play services' UserRecoverableAuthException (obfuscated name d; g extends it):
// a token needs the user's action, which a() (getIntent) starts. Only e.a (getToken, second name)
// throws it, for an account not on the device, with no intent: that code reads d as GoogleAuthException.
package com.google.android.gms.auth;

import android.content.Intent;

public class d extends a_2 {
    private final Intent intent;

    public d(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** getIntent */
    public Intent a() {
        return intent;
    }
}
