// Stand-in for Google Play services' maps Marker: a marker the map added, with its id and position;
// the map makes the markers and answers remove / showInfoWindow / isInfoWindowShown.
package com.google.android.gms.maps.model;

public abstract class Marker {
    private final String id;
    private final LatLng position;

    protected Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.position;
    }

    public void remove() {
        removeFromMap();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        showInfoWindowOnMap();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShownOnMap();
    }

    protected abstract void removeFromMap();

    protected abstract void showInfoWindowOnMap();

    protected abstract boolean infoWindowShownOnMap();
}
