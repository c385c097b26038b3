// Stand-in for Picasso's Callback (obfuscated name com.a.b.l): com.c.a's, which it extends.
package com.a.b;

public interface l extends com.c.a.e {
}
