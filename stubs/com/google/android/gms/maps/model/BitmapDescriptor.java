// Stand-in for Google Play services' maps BitmapDescriptor (real name): the same opaque icon as the
// obfuscated a_2, which it extends.
package com.google.android.gms.maps.model;

public class BitmapDescriptor extends a_2 {
    BitmapDescriptor(Object source) {
        super(source);
    }
}
