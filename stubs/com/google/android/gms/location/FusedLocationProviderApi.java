// Stand-in for Google Play services' FusedLocationProviderApi (never named by the app: the type of
// LocationServices.FusedLocationApi). It hands on to the platform LocationManager: the last location
// is the newest last-known fix of any provider, and updates come from the passive provider (which gets
// every fix the device has), on the client's thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.IdentityHashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private final Map<Object, android.location.LocationListener> registered =
            new IdentityHashMap<Object, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        return lastKnownLocation(client.getContext());
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        request(client, request, listener, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        remove(client, listener);
    }

    /** The newest last-known fix of any platform provider, or null. */
    public static Location lastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private void request(GoogleApiClient client, LocationRequest request, Object listener,
                         android.location.LocationListener platformListener) {
        remove(client, listener);
        synchronized (registered) {
            registered.put(listener, platformListener);
        }
        locationManager(client).requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                request.minTime(), request.smallestDisplacement, platformListener, client.getLooper());
    }

    private void remove(GoogleApiClient client, Object listener) {
        android.location.LocationListener platformListener;
        synchronized (registered) {
            platformListener = registered.remove(listener);
        }
        if (platformListener != null) {
            locationManager(client).removeUpdates(platformListener);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
