// Stand-in for Google Play services' GoogleMap. A plain map: it keeps the markers, lines and camera
// the app gives it, draws nothing, shows a marker's info window by asking the app's adapter for its
// view, tells the app's camera listener after each camera change (posted to the main thread), and
// with its my-location layer on, follows the device's location from the platform LocationManager
// (passive provider, which gets every fix) and tells the app's my-location listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    final SupportMapFragment fragment;
    final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextMarkerId;
    private boolean buildingsEnabled;

    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private boolean cameraChangePending;

    InfoWindowAdapter infoWindowAdapter;
    OnCameraChangeListener cameraChangeListener;
    OnMarkerClickListener markerClickListener;
    OnMyLocationChangeListener myLocationChangeListener;
    private Marker infoWindowMarker;
    private View infoWindow;

    private LocationListener myLocationUpdates;
    Location myLocation;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
    }

    public interface CancelableCallback {
        void onFinish();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options) {
            @Override
            protected void removeFromMap() {
                markers.remove(this);
                if (infoWindowMarker == this) {
                    infoWindowMarker = null;
                    infoWindow = null;
                }
            }

            @Override
            protected void showInfoWindowOnMap() {
                GoogleMap.this.showInfoWindow(this);
            }

            @Override
            protected boolean infoWindowShownOnMap() {
                return infoWindowMarker == this;
            }
        };
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options) {
            @Override
            protected void removeFromMap() {
                polylines.remove(this);
            }
        };
        polylines.add(polyline);
        return polyline;
    }

    public void setMyLocationEnabled(boolean enabled) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (enabled && myLocationUpdates == null) {
            myLocation = FusedLocationProviderApi.lastKnownLocation(context);
            myLocationUpdates = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    if (myLocationChangeListener != null) {
                        myLocationChangeListener.onMyLocationChange(location);
                    }
                }
            };
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f,
                    myLocationUpdates, Looper.getMainLooper());
        } else if (!enabled && myLocationUpdates != null) {
            locationManager.removeUpdates(myLocationUpdates);
            myLocationUpdates = null;
            myLocation = null;
        }
    }

    /** A map layer switch: kept, nothing is drawn. */
    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The stand-in moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Moves at once, then calls the callback. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** The last fix of the my-location layer, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    /** The markers on the map, oldest first (the stand-in's view of what the map shows). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** The lines on the map, oldest first (the stand-in's view of what the map shows). */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<Polyline>(polylines));
    }

    /** The view the app's adapter gave for the info window now shown, or null. */
    public View getInfoWindow() {
        return infoWindow;
    }

    /**
     * A tap on a marker: the app's marker listener first; unless it consumes the tap, the map shows
     * the marker's info window and centres on it.
     */
    public boolean clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        marker.showInfoWindow();
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        return false;
    }

    private void showInfoWindow(Marker marker) {
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        infoWindowMarker = marker;
        infoWindow = view;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        if (!cameraChangePending) {
            cameraChangePending = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cameraChangePending = false;
                    if (cameraChangeListener != null) {
                        cameraChangeListener.onCameraChange(camera);
                    }
                }
            });
        }
    }

    public Projection getProjection() {
        View view = fragment.getView();
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        boolean laidOut = view != null && view.getWidth() > 0 && view.getHeight() > 0;
        return new Projection(camera, laidOut ? view.getWidth() : metrics.widthPixels,
                laidOut ? view.getHeight() : metrics.heightPixels, metrics.density);
    }
}
