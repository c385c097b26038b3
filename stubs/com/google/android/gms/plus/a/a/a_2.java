// Stand-in for Google Play services' Plus Person (obfuscated name a_2, in package plus.a.a) and its
// Image (a_3). The app reads it under two obfuscation maps: e() or d() is the display name, f() the
// image, g() the id; on the image, e() or d() is the URL and f() hasUrl.
package com.google.android.gms.plus.a.a;

public interface a_2 {
    /** getDisplayName */
    String d();

    /** getDisplayName */
    String e();

    /** getImage */
    a_3 f();

    /** getId */
    String g();

    /** Person.Image */
    interface a_3 {
        /** getUrl */
        String d();

        /** getUrl */
        String e();

        /** hasUrl */
        boolean f();
    }
}
