// Stand-in for Google Play services' maps BitmapDescriptor (obfuscated name a_2): an opaque icon,
// kept as given (a drawable resource id or a Bitmap). BitmapDescriptor (real name) extends it.
package com.google.android.gms.maps.model;

public class a_2 {
    final Object source;

    a_2(Object source) {
        this.source = source;
    }
}
