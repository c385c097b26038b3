// Stand-in for Picasso's Transformation (obfuscated name com.c.a.ae).
package com.c.a;

import android.graphics.Bitmap;

public interface ae {
    /** transform */
    Bitmap a(Bitmap source);

    /** key */
    String a();
}
