// Stand-in for Google Play services' maps CameraUpdateFactory (obfuscated name b; b_2 extends it):
// a(LatLng) is newLatLng, a(LatLng, float) newLatLngZoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class b {
    /** newLatLng: the target moves, the zoom stays */
    public static a_2 a(LatLng latLng) {
        return new a_2(latLng, Float.NaN);
    }

    /** newLatLngZoom */
    public static a_2 a(LatLng latLng, float zoom) {
        return new a_2(latLng, zoom);
    }
}
