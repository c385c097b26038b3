/*
 * Supplies the contents of Google Maps info windows for hotspot markers. For each marker,
 * getInfoContents finds its Hotspot2 through the MapOverlayManager and picks one of two layouts
 * inflated once in the constructor; active networks get the one with a connect button. It fills in
 * SSID, venue, place icon and password text, then hands the marker to the three touch listeners. A
 * touch on either click area logs an event and opens the network's details. A touch on the connect
 * button disconnects, connects or opens details depending on the network's state, and flips the
 * button label.
 */
package com.raltatia.wifi.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.raltatia.wifi.MapViewWrapper;
import com.raltatia.wifi.PressStateTouchListener;
import com.raltatia.wifi.R;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.helpers.MapOverlayManager;
import com.raltatia.wifi.helpers.WifiSettings;
import com.raltatia.wifi.utils.EventTracker;

/**
 * Both window layouts are inflated once and reused for every marker. The rows' text and the
 * connect button's state are rewritten on each call to getInfoContents.
 */
public class MapWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private static final String TAG = MapWindowAdapter.class.getSimpleName();

    private final ViewGroup currentWindow;
    private final ViewGroup defaultWindow;
    private final Context context;
    private final Button connectButton;
    private final Button defaultClickArea;
    private final Button currentClickArea;

    private final PressStateTouchListener defaultTouchListener;
    private final PressStateTouchListener currentTouchListener;
    private final PressStateTouchListener connectTouchListener;
    private final MapViewWrapper mapView;

    private MapOverlayManager lookup;
    /**
     * Read only in the constructor to set the button's first state. The listeners and
     * getInfoContents work with the network found for the marker instead.
     */
    private Hotspot2 network;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MapWindowAdapter(Context context, MapOverlayManager lookup, Hotspot2 network, MapViewWrapper mapView) {
        this.context = context;
        this.network = network;
        this.mapView = mapView;
        this.lookup = lookup;
        // The context must be an Activity, since its layout inflater is used. With a null root the
        // windows are inflated without parent layout params.
        currentWindow = (ViewGroup) ((Activity) this.context).getLayoutInflater().inflate(R.layout.wifi_map_window_current, null);
        defaultWindow = (ViewGroup) ((Activity) this.context).getLayoutInflater().inflate(R.layout.wifi_map_window, null);

        // The connect button exists only in the current-window layout, so it can appear only when
        // that layout is chosen.
        connectButton = (Button) currentWindow.findViewById(R.id.btConnectToggle);

        // Sets the button up for the network given at construction. getInfoContents repeats this
        // for whichever marker is shown.
        if (this.network.isCurrent()) {
            // Button is showing Disconnect
            connectButton.setText(R.string.disconnect);
        } else if (this.network.isActive()) {
            // Button is showing Connect
            connectButton.setText(R.string.connect);
            connectButton.setVisibility(View.VISIBLE);
        } else {
            // Button is hidden
            connectButton.setVisibility(View.GONE);
        }

        currentClickArea = (Button) currentWindow.findViewById(R.id.click_area);
        defaultClickArea = (Button) defaultWindow.findViewById(R.id.click_area);

        // Both click areas get the same behaviour, built by createTouchListener; only the connect
        // button has its own.
        currentTouchListener = createTouchListener(currentClickArea);
        defaultTouchListener = createTouchListener(defaultClickArea);

        currentClickArea.setOnTouchListener(currentTouchListener);
        defaultClickArea.setOnTouchListener(defaultTouchListener);

        // The connect listener is given the normal and selected connect drawables, while the click
        // areas get none.
        connectTouchListener = new PressStateTouchListener(connectButton,
                ContextCompat.getDrawable(this.context, R.drawable.connect_selector_normal),
                ContextCompat.getDrawable(this.context, R.drawable.connect_selector_selected)) {

            @Override protected void onPressStateChanged(View v, Marker marker) {
                // The network is looked up again from the marker at touch time, so the action
                // follows its state at that moment rather than when the window was filled.
                Hotspot2 network = findNetwork(marker);
                if (network != null) {
                    // To toggle the action based on the current button on the label
                    if (network.isCurrent()) {
                        // Button is showing Disconnect
                        EventTracker.sendEvent(TAG, "ga.action.wifi_marker.clicked", "ga.action.marker.disconnect", 0L);
                        network.disconnect2();
                        Toast.makeText(context, context.getString(R.string.disconnecting), Toast.LENGTH_SHORT).show();
                        // The label is flipped straight after the call, without waiting for the
                        // connection to change.
                        connectButton.setText(R.string.connect);
                    } else if (network.isActive()) {
                        // Button is showing Connect
                        EventTracker.sendEvent(TAG, "ga.action.wifi_marker.clicked", "ga.action.marker.connect", 0L);
                        network.connect2(context);
                        // Records the venue name of the network being connected to through
                        // WifiSettings.
                        WifiSettings.setCurrentlyAttemptedNetworkName(context, network.getVenueName());
                        connectButton.setText(R.string.disconnect);
                    } else {
                        // Button is hidden
                        network.openDetails(context);
                    }
                    // Requests a redraw so the new label appears at once.
                    connectButton.invalidate();
                }
            }
        };

        connectButton.setOnTouchListener(connectTouchListener);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null leaves the frame to the map; getInfoContents then supplies the contents.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        Hotspot2 network = findNetwork(marker);
        // Returning null for a marker with no network lets the map fall back to its default info
        // window.
        if (network == null) {
            return null;
        }

        // Only active networks get the layout holding the connect button; all others get the plain
        // layout.
        ViewGroup view = (network.isActive()) ? currentWindow : defaultWindow;

        mapView.setMarkerAndAnchor(marker, view);
        // All three listeners get the marker on every call. The views are shared by every marker,
        // so they must act on the one now shown.
        connectTouchListener.setListener(marker);
        currentTouchListener.setListener(marker);
        defaultTouchListener.setListener(marker);

        ((TextView) view.findViewById(R.id.ssid)).setText(network.getSsid());
        ((TextView) view.findViewById(R.id.venue)).setText(network.getVenueName());
        ((ImageView) view.findViewById(R.id.ivPlaceType)).setBackgroundResource(network.getPlaceTypeIcon());
        ((TextView) view.findViewById(R.id.password)).setText(network.isSecure() ? R.string.password_required : R.string.password_not_required);

        // Repeats the constructor's button logic for this marker. Visibility is set in both
        // visible branches because the button may still be hidden from a previous inactive marker.
        if (network.isCurrent()) {
            // Button is showing Disconnect
            connectButton.setText(R.string.disconnect);
            connectButton.setVisibility(View.VISIBLE);
        } else if (network.isActive()) {
            // Button is showing Connect
            connectButton.setText(R.string.connect);
            connectButton.setVisibility(View.VISIBLE);
        } else {
            // Button is hidden
            connectButton.setVisibility(View.GONE);
        }

        return view;
    }

    private Hotspot2 findNetwork(Marker marker) {
        return lookup.findNetwork(marker);
    }

    /**
     * Builds a listener for a click area with no press drawables. A touch logs an event labelled
     * with the marker id and opens that marker's network details.
     */
    private PressStateTouchListener createTouchListener(Button clickArea) {
        return new PressStateTouchListener(clickArea, null, null) {

            @Override protected void onPressStateChanged(View v, Marker marker) {
                EventTracker.sendEvent(TAG, "ga.action.wifi_marker.clicked", marker.getId(), 0L);
                // No null check is done here, unlike in getInfoContents, so a marker with no network
                // throws.
                findNetwork(marker).openDetails(context);
            }
        };
    }
}
