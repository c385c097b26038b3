// Stand-in for Google Play services' maps BitmapDescriptorFactory (obfuscated name b): a(int) is
// fromResource.
package com.google.android.gms.maps.model;

public class b {
    /** fromResource */
    public static a_2 a(int resourceId) {
        return new a_2(resourceId);
    }
}
