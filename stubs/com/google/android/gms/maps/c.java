// Stand-in for Google Play services' GoogleMap under its obfuscated name c: the map GoogleMap, which it
// extends, with the obfuscated members and listener interfaces the app uses.
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class c extends GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private boolean layerEnabled;

    c(SupportMapFragment fragment) {
        super(fragment);
    }

    /** CancelableCallback */
    public interface a {
        /** onFinish */
        void a();
    }

    /** InfoWindowAdapter */
    public interface b {
        /** getInfoWindow */
        View a(com.google.android.gms.maps.model.c marker);

        /** getInfoContents */
        View b(com.google.android.gms.maps.model.c marker);
    }

    /** OnCameraChangeListener */
    public interface c_2 {
        void a(CameraPosition position);
    }

    /** OnMarkerClickListener */
    public interface d {
        boolean a(com.google.android.gms.maps.model.c marker);
    }

    /** OnMyLocationChangeListener */
    public interface e {
        void a(Location location);
    }

    /** setMyLocationEnabled */
    public void a(boolean enabled) {
        setMyLocationEnabled(enabled);
    }

    /** a map layer switch (buildings / indoor / traffic): kept, nothing is drawn */
    public void b(boolean enabled) {
        layerEnabled = enabled;
    }

    /** getUiSettings */
    public UiSettings d() {
        return uiSettings;
    }

    /** animateCamera (the stand-in moves at once) */
    public void a(a_2 update) {
        moveCamera(update);
    }

    /** moveCamera */
    public void b(a_2 update) {
        moveCamera(update);
    }

    /** animateCamera(update, durationMs, callback): moves at once, then calls the callback */
    public void a(a_2 update, int durationMs, final a callback) {
        moveCamera(update);
        if (callback != null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.a();
                }
            });
        }
    }

    /** getCameraPosition */
    public CameraPosition b() {
        return camera;
    }

    /** getMyLocation: the last fix of the my-location layer, or null */
    public Location c() {
        return myLocation;
    }

    /** getProjection */
    public j e() {
        return projection();
    }

    /** addMarker */
    public com.google.android.gms.maps.model.c a(MarkerOptions options) {
        return addMarker(options);
    }

    /** addPolyline */
    public com.google.android.gms.maps.model.d a(PolylineOptions options) {
        return addPolyline(options);
    }

    /** setInfoWindowAdapter */
    public void a(b adapter) {
        infoWindowAdapter = adapter;
    }

    /** setOnCameraChangeListener */
    public void a(c_2 listener) {
        cameraChangeListener = listener;
    }

    /** setOnMarkerClickListener */
    public void a(d listener) {
        markerClickListener = listener;
    }

    /** setOnMyLocationChangeListener */
    public void a(e listener) {
        myLocationChangeListener = listener;
    }
}
