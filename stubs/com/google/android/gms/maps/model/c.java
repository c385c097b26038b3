// Stand-in for Google Play services' maps Marker (obfuscated name c): a marker the map added, with
// its id and position. Marker (real name) extends it; the map makes the markers and answers
// remove / showInfoWindow / isInfoWindowShown.
package com.google.android.gms.maps.model;

public abstract class c {
    private final String id;
    private final LatLng position;

    protected c(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.position;
    }

    /** remove */
    public void a() {
        removeFromMap();
    }

    /** getId */
    public String b() {
        return id;
    }

    /** getPosition */
    public LatLng c() {
        return position;
    }

    /** showInfoWindow */
    public void d() {
        showInfoWindowOnMap();
    }

    /** isInfoWindowShown */
    public boolean e() {
        return infoWindowShownOnMap();
    }

    protected abstract void removeFromMap();

    protected abstract void showInfoWindowOnMap();

    protected abstract boolean infoWindowShownOnMap();
}
