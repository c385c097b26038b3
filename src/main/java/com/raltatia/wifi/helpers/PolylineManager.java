/*
 * Draws a two-point line on a Google map from the user's location to each nearby hotspot, stored
 * by SSID so each network keeps at most one line. Updating a network removes its old line before
 * possibly adding a new one. Moving the origin rewrites the start point of every stored line. A
 * shared visibility flag is applied both to existing lines and to lines added later.
 */
package com.raltatia.wifi.helpers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.utils.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PolylineManager {
    public static final String logTag = PolylineManager.class.getSimpleName();
    
    private Map<String, Polyline> polylinesBySsid;
    private GoogleMap map;
    private boolean visible;
    
    PolylineManager(GoogleMap map) {
        polylinesBySsid = new HashMap<String, Polyline>();
        visible = true;
        this.map = map;
    }

    public void updateNetwork(Hotspot2 network) {
        if (network != null) {
            removePolyline(network.getSsid()); 
            addPolyline(network);
        }
    }

    public void updateNetworks(List<Hotspot2> networks) {
        if (networks != null) {
            for (Hotspot2 network : networks) {
                updateNetwork(network);
            }
        }
    }

    /**
     * Each stored line was built by addPolyline with exactly two points (origin, hotspot), so
     * index 1 is the hotspot end and only the origin end is replaced.
     */
    public void updateOrigin(LatLng origin) {
        for (Map.Entry<String, Polyline> e : polylinesBySsid.entrySet()) {
            Polyline polyline = e.getValue(); 
            
            List<LatLng> points = polyline.getPoints();  
            
            if (points != null) {      
                List<LatLng> updatedPoints = new ArrayList<LatLng>();
                updatedPoints.add(origin);
                updatedPoints.add(points.get(1));
                polyline.setPoints(updatedPoints);
            }
        }
    }

    public void addPolyline(Hotspot2 w) {
        LatLng origin = Hotspot2.getMyLocation();
        // Nothing is drawn when the map, hotspot or location is missing, or when the origin
        // latitude is exactly 0.
        if (map != null && w != null && origin != null && origin.latitude != 0) {
            float heightPx = 5;
            if (w.getLatitude() == 0 && w.getLongitude() == 0) {
                MessageUtils.logTagged(logTag, "LAT/LNG == 0,0  --> not adding polyline");
            } else if (w.computeDistanceForLine() < 50) {
                String currentSsid = w.getSsid();
                removePolyline(currentSsid);
                boolean isCurrent = w.isCurrent();
                // An active current network gets width 9; every other case keeps the default of 5.
                if (w.isActive()) {
                    if (isCurrent) {
                        heightPx = 9;
                    } else {
                        heightPx = 5;
                    }
                }
                int colour = (isCurrent ? 0xFF009688 : 0xFF4192F0);

                Polyline polyline = map.addPolyline(new PolylineOptions()
                        .add(origin, w.getLocation())
                        .width(heightPx)
                        .color(colour));
                polyline.setVisible(visible);
                // For a null or empty SSID, removePolyline finds nothing, so this returned
                // previous line is what keeps a second line from staying on the map.
                Polyline previous = polylinesBySsid.put(currentSsid, polyline);
                if (previous != null) {
                    previous.remove();
                }
                MessageUtils.logTagged(logTag, "mSsidToPolylineMapping.size(): " + polylinesBySsid.size());
            }
        }
    }

    private Polyline findPolyline(String ssid) {        
        Polyline polyline = null;
        
        // A null or empty SSID never matches, so removePolyline reports false for it.
        if (ssid != null && ssid.length() > 0) {
            polyline = polylinesBySsid.get(ssid);
        }
        
        return polyline; 
    }

    boolean removePolyline(String ssid) {
        boolean removed = false;
       
        Polyline existingPolyline = findPolyline(ssid);
        if (existingPolyline != null) {
            existingPolyline.remove(); 
            polylinesBySsid.remove(ssid);
            removed = true;
        }
        
        return removed;
    }

    private void setVisibleState(boolean visible) {
        this.visible = visible;
    }

    /**
     * The flag is stored first so lines added afterwards by addPolyline use the same visibility.
     */
    void setVisible(boolean visible) {
        setVisibleState(visible);
        
        for (Map.Entry<String, Polyline> e : polylinesBySsid.entrySet()) {
            Polyline polyline = e.getValue(); 
            if (polyline != null) {
                polyline.setVisible(visible);
            }
        }
    }
}
