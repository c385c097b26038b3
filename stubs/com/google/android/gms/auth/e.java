// Stand-in for Google Play services' GoogleAuthUtil under its second obfuscated name e: the util b_2,
// which it extends. The code that uses e reads d as GoogleAuthException, so getToken throws d here.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class e extends b_2 {
    /** getToken */
    public static String a(Context context, String accountName, String scope) throws IOException, d {
        String token = token(context, accountName);
        if (token == null) {
            throw new d("BadUsername", null);
        }
        return token;
    }
}
