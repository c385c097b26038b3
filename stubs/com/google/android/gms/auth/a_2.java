// Stand-in for Google Play services' GoogleAuthException (obfuscated name a_2): a token could not be
// given.
package com.google.android.gms.auth;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
