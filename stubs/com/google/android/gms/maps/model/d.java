// Stand-in for Google Play services' maps Polyline (obfuscated name d): a line the map added, with its
// points and visibility. Polyline (real name) extends it; the map answers remove.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public abstract class d {
    List<LatLng> points;
    boolean visible = true;

    protected d(PolylineOptions options) {
        this.points = new ArrayList<LatLng>(options.points);
    }

    /** remove */
    public void a() {
        removeFromMap();
    }

    protected abstract void removeFromMap();
}
