// Stand-in for Google Play services' maps BitmapDescriptor: an opaque icon, kept as given (a drawable
// resource id or a Bitmap).
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }
}
