// Stand-in for Google Play services' maps Marker (real name): the same marker as the obfuscated c,
// which it extends, with the real method names.
package com.google.android.gms.maps.model;

public abstract class Marker extends c {
    protected Marker(String id, MarkerOptions options) {
        super(id, options);
    }

    public boolean isInfoWindowShown() {
        return e();
    }

    public void showInfoWindow() {
        d();
    }

    public void remove() {
        a();
    }
}
