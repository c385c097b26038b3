// Stand-in for Google Play services' maps Polyline: a line the map added, with its points and
// visibility; the map answers remove.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public abstract class Polyline {
    List<LatLng> points;
    boolean visible = true;

    protected Polyline(PolylineOptions options) {
        this.points = new ArrayList<LatLng>(options.points);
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
        removeFromMap();
    }

    protected abstract void removeFromMap();
}
