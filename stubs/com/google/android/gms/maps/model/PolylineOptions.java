// Stand-in for Google Play services' maps PolylineOptions: the points of a line to add; width and
// colour are taken and not kept (nothing is drawn).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions add(LatLng... latLngs) {
        points.addAll(Arrays.asList(latLngs));
        return this;
    }

    public PolylineOptions width(float w) {
        return this;
    }

    public PolylineOptions color(int argb) {
        return this;
    }
}
