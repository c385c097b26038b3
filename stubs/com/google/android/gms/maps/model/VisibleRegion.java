// Stand-in for Google Play services' maps VisibleRegion (what Projection.getVisibleRegion() returns):
// nearLeft is the south-west corner, farRight the north-east corner.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLng nearLeft;
    public final LatLng farRight;

    public VisibleRegion(LatLng nearLeft, LatLng farRight) {
        this.nearLeft = nearLeft;
        this.farRight = farRight;
    }

    @Override
    public String toString() {
        return "VisibleRegion{nearLeft=" + nearLeft + ", farRight=" + farRight + "}";
    }
}
