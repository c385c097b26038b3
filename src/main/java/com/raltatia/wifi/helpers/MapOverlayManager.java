/*
 * Keeps the map markers and connecting lines for hotspots in step on one GoogleMap. Each hotspot
 * update goes to both the MarkerManager and the PolylineManager, origin updates and visibility go
 * only to the lines, and lookups and counts consult only the markers.
 */
package com.raltatia.wifi.helpers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.raltatia.wifi.data.Hotspot2;

import java.util.List;

public class MapOverlayManager {
    public static final String logTag = MapOverlayManager.class.getSimpleName();
    
    private GoogleMap map;
    private MarkerManager markers;
    private PolylineManager polylines;

    public MapOverlayManager(GoogleMap map) {
        this.map = map;
        this.markers = new MarkerManager(map);
        this.polylines = new PolylineManager(map);
    }

    /**
     * Markers stay visible; only the lines follow this flag, including lines added later.
     */
    public void setVisible(boolean state) {
        this.polylines.setVisible(state);
    }
    
    public Hotspot2 findNetwork(Marker marker) {
        return markers.getNetwork(marker);
    }

    public void updateNetwork(Hotspot2 wifi) {
        markers.updateMarker(wifi);
        polylines.updateNetwork(wifi);
    }

    public void updateNetworks(List<Hotspot2> wifiList) {
        markers.updateMarkers(wifiList);
        polylines.updateNetworks(wifiList);
    }    

    public void updateOrigin(LatLng origin) {
        polylines.updateOrigin(origin);
    }

    public int getMarkerCount() {
        return markers.getMarkerCount();
    }
}
