// Stand-in for Google Play services' maps Polyline (real name): the same line as the obfuscated d,
// which it extends, with the real method names.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public abstract class Polyline extends d {
    protected Polyline(PolylineOptions options) {
        super(options);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public void setPoints(List<LatLng> newPoints) {
        points = new ArrayList<LatLng>(newPoints);
    }

    public void setVisible(boolean isVisible) {
        visible = isVisible;
    }

    public void remove() {
        a();
    }
}
