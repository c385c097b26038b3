// Stand-in for Google Play services' maps CameraPosition (real name, obfuscated fields): a is the
// target, b the zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng a;
    public final float b;

    public CameraPosition(LatLng target, float zoom) {
        this.a = target;
        this.b = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + a + ", zoom=" + b + "}";
    }
}
