// Stand-in for Picasso's Callback (obfuscated name com.a.b.l).
package com.a.b;

public interface l {
    /** onSuccess */
    void a();

    /** onError */
    void b();
}
