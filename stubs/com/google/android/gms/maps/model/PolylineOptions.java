// Stand-in for Google Play services' maps PolylineOptions (real name; setters under real and
// obfuscated names): the points of a line to add; width and colour are taken and not kept (nothing
// is drawn).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<LatLng>();

    /** add */
    public PolylineOptions a(LatLng... latLngs) {
        points.addAll(Arrays.asList(latLngs));
        return this;
    }

    /** width */
    public PolylineOptions a(float w) {
        return this;
    }

    /** color */
    public PolylineOptions a(int argb) {
        return this;
    }

    public PolylineOptions add(LatLng... latLngs) {
        return a(latLngs);
    }

    public PolylineOptions width(float w) {
        return a(w);
    }

    public PolylineOptions color(int argb) {
        return a(argb);
    }
}
