// Stand-in for Google Play services' Plus (obfuscated name c; d holds the same objects under the
// second obfuscation map): c is the sign-in API, d and e the login and profile scopes, f the People
// API, g the Account API; a_2 is PlusOptions (a().a() builds it).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class c {
    public static final Api c = new Api("Plus.API", true);
    public static final Scope d = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope e = new Scope("https://www.googleapis.com/auth/plus.me");
    public static final b_2 f = new b_2();
    public static final AccountApi g = new AccountApi();

    private c() {
    }

    /** PlusOptions */
    public static class a_2 implements Api.ApiOptions {
        protected a_2() {
        }

        /** builder */
        public static a_3 a() {
            return new a_3();
        }

        /** PlusOptions.Builder */
        public static final class a_3 {
            /** build */
            public a_2 a() {
                return new a_2();
            }
        }
    }
}
