/*
 * Supplies the Google Maps info-window contents for Wi-Fi markers, picking one of two layouts
 * inflated once in the constructor depending on whether the marker's network reports isCurrent().
 * getInfoContents() resolves the marker to a WifiSimple through getWifiForMarker(), fills the
 * chosen view's text, and passes the marker to the MapViewWrapper and to all three touch
 * listeners. When an element is later touched, its listener resolves that stored marker back to a
 * network and connects, disconnects or opens the detail screen. The same two view objects are
 * reused for every marker, so each call overwrites what the previous window showed.
 */
package com.raltatia.wifi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.raltatia.wifi.datareception.WifiSimple;
import com.raltatia.wifi.utils.EventTracker;
import com.raltatia.wifi.utils.WifiUtils;

import java.util.HashMap;

public class CustInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Must be an Activity: the constructor casts it to inflate both layouts, and a plain Context
     * throws ClassCastException there.
     */
    final Context context;
    /**
     * Keyed by the marker's getId() string with WifiSimple values; read only through
     * getWifiForMarker(), after the selected network is checked.
     */
    private final HashMap primaryWifiMap;
    private final HashMap secondaryWifiMap;
    private final WifiSimple selectedWifi;
    private final MapViewWrapper mapView;
    private final GoogleMap googleMap;

    /**
     * Shown only for networks where isCurrent() is true; it is the only layout holding the connect
     * button.
     */
    private final ViewGroup currentWindowView;
    final Button connectButton;
    private final Button currentClickArea;
    private final OnInfoWindowElemTouchListener currentTouchListener;
    private final OnInfoWindowElemTouchListener connectTouchListener;

    private final ViewGroup defaultWindowView;
    private final Button defaultClickArea;
    private final OnInfoWindowElemTouchListener defaultTouchListener;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustInfoWindowAdapter(Context context, HashMap primaryWifiMap, HashMap secondaryWifiMap, WifiSimple selectedWifi, MapViewWrapper mapView, GoogleMap googleMap){
        this.context = context;
        this.primaryWifiMap = primaryWifiMap;
        this.secondaryWifiMap = secondaryWifiMap;
        this.selectedWifi = selectedWifi;
        this.mapView = mapView;
        this.googleMap = googleMap;

        // Inflated with a null parent and kept for the adapter's lifetime, so findViewById in
        // getInfoContents() always searches these same instances.
        currentWindowView = (ViewGroup) ((Activity)this.context).getLayoutInflater().inflate(R.layout.wifi_map_window_current, null);
        defaultWindowView = (ViewGroup)((Activity)this.context).getLayoutInflater().inflate(R.layout.wifi_map_window, null);

        connectButton = (Button)currentWindowView.findViewById(R.id.connect_button);

        currentClickArea = (Button)currentWindowView.findViewById(R.id.click_area);
        defaultClickArea = (Button) defaultWindowView.findViewById(R.id.click_area);

        // Each click area gets its own listener so that getInfoContents() can hand the current
        // marker to both before either one is touched.
        currentTouchListener = createTouchListener(currentClickArea);
        defaultTouchListener = createTouchListener(defaultClickArea);

        currentClickArea.setOnTouchListener(currentTouchListener);
        defaultClickArea.setOnTouchListener(defaultTouchListener);

        // Unlike the click areas, this listener swaps between the normal and selected connect
        // drawables while pressed.
        connectTouchListener = new OnInfoWindowElemTouchListener(connectButton,
                ContextCompat.getDrawable(this.context, R.drawable.connect_selector_normal),
                ContextCompat.getDrawable(this.context, R.drawable.connect_selector_selected)){
            @Override
            protected void onElemClick(View view, Marker marker) {
                WifiSimple wifi = getWifiForMarker(marker);
                // The first matching branch wins: an isActive2() network is disconnected even if
                // it is also current, and only a non-active current one is connected. The button
                // label changes right away, without waiting for the connection to succeed.
                if(wifi.isActive2()){ //disconnect
                    EventTracker.sendEvent("CustInfoWindowAdapter", "wifimarkerinfo_clicked", "wifiMarkerInfo_disconnect", 0L);
                    wifi.disconnect();
                    Toast.makeText(CustInfoWindowAdapter.this.context, CustInfoWindowAdapter.this.context.getString(R.string.disconnecting), Toast.LENGTH_SHORT).show();
                    connectButton.setText("Connect");
                }else if(wifi.isCurrent()) { //connect
                    EventTracker.sendEvent("CustInfoWindowAdapter", "wifimarkerinfo_clicked", "wifiMarkerInfo_connect", 0L);
                    wifi.connect(CustInfoWindowAdapter.this.context);
                    connectButton.setText("Disconnect");
                }else { //go to wifi detail
                    wifi.openDetail(CustInfoWindowAdapter.this.context);
                }
            }
        };

        connectButton.setOnTouchListener(connectTouchListener);
    }

    /**
     * Returning null makes the Maps API keep its default window frame and call getInfoContents()
     * for the inside.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // This always returns null; all window content is built in getInfoContents().
        return null;
    }

    /**
     * Lookup is by the marker's getId() value. The selected network takes priority over both maps,
     * then the primary map, then the secondary map. A key that is in neither map gives null.
     */
    final WifiSimple getWifiForMarker(Marker marker){
        WifiSimple wifi = null;
        // The selected network is matched by its sort key rather than looked up in a map. A key
        // present in the primary map with a null value still returns null and never reaches the
        // secondary map.
        if(selectedWifi != null && marker.getId().equals(selectedWifi.getSortKey()))
            wifi = selectedWifi;
        else if(this.primaryWifiMap.containsKey(marker.getId()))
            wifi = (WifiSimple) this.primaryWifiMap.get(marker.getId());
        else
            wifi = (WifiSimple) this.secondaryWifiMap.get(marker.getId());
        return wifi;
    }

    @Override
    public View getInfoContents(Marker marker) {

        View v; ViewGroup group;
        WifiSimple wifi = getWifiForMarker(marker);

        // With null here the Maps API falls back to its default contents for the marker.
        if(wifi == null) {
            return null;
        }else {
            String ssid = wifi.getSsid();

            // The choice is remade on every call, so a network whose isCurrent() changes switches
            // layouts the next time its window is shown.
            if(wifi.isCurrent()) {
                v = currentWindowView;
                group = currentWindowView;
            }else {
                v = defaultWindowView;
                group = defaultWindowView;
            }
            // Hands the wrapper the marker together with the view actually returned, so it matches
            // what is on screen.
            mapView.setMarkerAndAnchor(marker, group);
            connectTouchListener.setMarker(marker);

            currentTouchListener.setMarker(marker);
            defaultTouchListener.setMarker(marker);

            TextView ssidView = (TextView) group.findViewById(R.id.ssid);
            ssidView.setText(ssid);
            TextView venueView = (TextView) group.findViewById(R.id.venue);
            venueView.setText(wifi.getDisplayName());
            TextView distanceView = (TextView) group.findViewById(R.id.distance);
            distanceView.setText(wifi.formatDistanceUpdated(context));
            TextView passwordView = (TextView) group.findViewById(R.id.password);
            // Uses the resource-id overload of setText, so the string is resolved in the view's
            // locale.
            passwordView.setText(wifi.isSecure()? R.string.password_required : R.string.password_not_required);

            return v;
        }
    }

    /**
     * Passing null drawables means a press or release sets the click area's background to null.
     * Any click opens the detail screen of whichever marker was last passed to setMarker().
     */
    private OnInfoWindowElemTouchListener createTouchListener(Button view){
        return new OnInfoWindowElemTouchListener(view, null, null){
            @Override
            protected void onElemClick(View view, Marker marker) {
                String action = WifiUtils.joinWithUnderscore("wifiMarkerInfo", "goToWifiFetail");
                EventTracker.sendEvent("CustInfoWindowAdapter", "wifimarkerinfo_clicked", action , 0L);
                WifiSimple wifi = getWifiForMarker(marker);
                wifi.openDetail(context);
            }
        };
    }

}
