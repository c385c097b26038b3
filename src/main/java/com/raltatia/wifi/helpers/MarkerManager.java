/*
 * Keeps one map marker per SSID on a GoogleMap and lets a tapped marker be mapped back to its
 * hotspot. Two maps are kept in step, SSID to marker and marker to hotspot: adding puts into both,
 * and removing takes the entry out of both and removes the marker from the map. Updating a hotspot
 * removes its old marker and adds a fresh one, re-opening the info window if it was shown.
 * Hotspots with equal SSIDs share one slot, so the latest update replaces the earlier marker.
 */
package com.raltatia.wifi.helpers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.utils.MarkerFactory;
import com.raltatia.wifi.utils.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkerManager {
    public static final String logTag = MarkerManager.class.getSimpleName();
    
    /**
     * Keyed by SSID, so two hotspots with equal SSIDs cannot both keep a marker.
     */
    private Map<String, Marker> markersBySsid;
    private Map<Marker, Hotspot2> networkByMarker;
    private GoogleMap map;

    public MarkerManager(GoogleMap map) {
        this.markersBySsid = new HashMap<String, Marker>();
        this.networkByMarker = new HashMap<Marker, Hotspot2>();
        this.map = map;
    }

    public int getMarkerCount() {
        return markersBySsid.size();
    }

    public Marker updateMarker(Hotspot2 w) {
        // Stays null when w is null or when addMarker declines the hotspot.
        Marker updated = null;
        MessageUtils.logTagged(logTag, "[updateMarker]");
        if (w != null) {
            Marker current = findMarker(w);
            
            // Remember if the ballon was shown, so it can be shown again, after the update
            boolean wasShowingInfoWindow = false;
            if (current != null) {
                wasShowingInfoWindow = current.isInfoWindowShown();
                MessageUtils.logTagged(logTag, "isInfoWindowShowing: " + wasShowingInfoWindow);
            }
            
            // Removing before adding keeps both maps in step and takes the old marker off the map.
            removeMarker(w);
            
            updated = addMarker(w);
            
            // The old marker was removed together with its window, so the window is opened again
            // on the new marker.
            if (wasShowingInfoWindow) {
                updated.showInfoWindow();
            }
        }
        return updated;
    }

    /**
     * Returns one entry per input hotspot in input order, with null where no marker was added.
     */
    public List<Marker> updateMarkers(List<Hotspot2> hotspots) {
        List<Marker> modifiedMarkers = new ArrayList<Marker>();
        
        for (Hotspot2 w : hotspots) {
            modifiedMarkers.add(updateMarker(w));
        }
        
        return modifiedMarkers;
    }

    /**
     * Callers must first remove any existing marker for the same SSID, as updateMarker does;
     * otherwise the older marker stays on the map and in networkByMarker while markersBySsid
     * points to the new one.
     */
    public Marker addMarker(Hotspot2 w) {
        Marker marker = null;

        // Hotspots without an SSID or a location get no marker, and null is returned.
        if (w == null || w.getSsid() == null || w.getLocation() == null) {
            return null;
        }

        MessageUtils.logTagged(logTag, "++ addMarkerToMap() for " + w.getSsid()
                        + "(" + w.getLatitude() + ":" + w.getLongitude() + ")");
        BitmapDescriptor markerIcon = MarkerFactory.createMarker(w);
        marker = map.addMarker(new MarkerOptions().icon(markerIcon).position(w.getLocation()));
        
        markersBySsid.put(w.getSsid(), marker);
        networkByMarker.put(marker, w);

        MessageUtils.logTagged(logTag, "+++ after adding marker");
        MessageUtils.logTagged(logTag, "+++ mSsidToMarkerMapping: " + markersBySsid.size());
        MessageUtils.logTagged(logTag, "+++ mMarkerToWifiMapping: " + networkByMarker.size());

        return marker;
    }

    public boolean removeMarker(Hotspot2 w) {
        boolean removed = false;
        
        if (w != null && markersBySsid.containsKey(w.getSsid())) {
            Marker existingMarker = markersBySsid.get(w.getSsid());
            existingMarker.remove();
            markersBySsid.remove(w.getSsid());
            networkByMarker.remove(existingMarker);
            
            MessageUtils.logTagged(logTag, "after removing marker");
            MessageUtils.logTagged(logTag, "mSsidToMarkerMapping: " + markersBySsid.size());
            MessageUtils.logTagged(logTag, "mMarkerToWifiMapping: " + networkByMarker.size());
            
            // A size mismatch between the two maps is only logged; nothing is repaired.
            if (markersBySsid.size() != networkByMarker.size()) {
                MessageUtils.logTagged(logTag, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                MessageUtils.logTagged(logTag, "mSsidToMarkerMapping.size() != mMarkerToWifiMapping.size()");
            }
            
            removed = true;
        }
        
        return removed;
    }

    /**
     * Returns null for markers this manager did not add or has already removed.
     */
    public Hotspot2 getNetwork(Marker marker) {
        Hotspot2 network = null;
        if (networkByMarker.containsKey(marker)) {
            network = networkByMarker.get(marker);
        }
        return network;
    }

    private Marker findMarker(Hotspot2 w) {
        Marker marker = null;
        
        if (w != null && markersBySsid.containsKey(w.getSsid())) {
            marker = markersBySsid.get(w.getSsid());
        }
        
        return marker;
    }
}
