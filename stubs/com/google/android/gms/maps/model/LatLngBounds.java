// Stand-in for Google Play services' maps LatLngBounds (the visible region that the obfuscated
// Projection.a() returns): b is the south-west corner, c the north-east corner.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng b;
    public final LatLng c;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.b = southwest;
        this.c = northeast;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + b + ", northeast=" + c + "}";
    }
}
