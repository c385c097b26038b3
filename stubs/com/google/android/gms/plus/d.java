// Stand-in for Google Play services' Plus under its second obfuscated name d: the same API, scopes,
// People API (g) and Account API (h) as c; a_2 is c's PlusOptions, which it extends.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class d {
    public static final Api c = com.google.android.gms.plus.c.c;
    public static final Scope d = com.google.android.gms.plus.c.d;
    public static final Scope e = com.google.android.gms.plus.c.e;
    public static final b_2 g = com.google.android.gms.plus.c.f;
    public static final AccountApi h = com.google.android.gms.plus.c.g;

    private d() {
    }

    /** PlusOptions */
    public static class a_2 extends com.google.android.gms.plus.c.a_2 {
        protected a_2() {
        }
    }
}
