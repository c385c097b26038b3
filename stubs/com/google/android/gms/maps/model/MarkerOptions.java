// Stand-in for Google Play services' maps MarkerOptions (real name; setters under real and obfuscated
// names): position and icon of a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    a_2 icon;

    /** position */
    public MarkerOptions a(LatLng latLng) {
        position = latLng;
        return this;
    }

    /** icon */
    public MarkerOptions a(a_2 descriptor) {
        icon = descriptor;
        return this;
    }

    public MarkerOptions position(LatLng latLng) {
        return a(latLng);
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        return a(descriptor);
    }
}
