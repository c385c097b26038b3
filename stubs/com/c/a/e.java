// Stand-in for Picasso's Callback (obfuscated name com.c.a.e).
package com.c.a;

public interface e {
    /** onSuccess */
    void a();

    /** onError */
    void b();
}
