/*
 * Obtains a location fix and hands it to the recorder through fillFromLocation. measure() only
 * starts an asynchronous Google Play services connection and returns true at once. When that
 * connection succeeds, a last-known fix under 30 s old is recorded directly; otherwise fused
 * updates are requested and the first fix delivered is recorded before updates stop and the client
 * disconnects. When the connection fails, the platform LocationManager is used instead, recording
 * fixes from the best enabled provider for 20 seconds. Neither path records anything unless
 * WifiUtils.hasLocationPermission reports permission.
 */
package com.raltatia.wifiusagecollection.measurement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.raltatia.wifiusagecollection.DebugLog;
import com.raltatia.wifiusagecollection.WifiUtils;
import com.raltatia.wifiusagecollection.base.SensorReading;

public class LocationMeasurement implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,com.google.android.gms.location.LocationListener{

	private static final String tag = LocationMeasurement.class.getSimpleName();
    /**
     * Every connectGoogleApi call replaces this client, and the callbacks below act on whichever
     * client was built last.
     */
    private GoogleApiClient apiClient;
    private Context context;
    protected SensorReading recorder;

	
	public LocationMeasurement(Context context, SensorReading recorder){
		this.context = context;
		this.recorder = recorder;
	}
	
	public boolean measure() {
		connectGoogleApi();
        return true;
	}
	
	protected synchronized void connectGoogleApi() {
		apiClient = new GoogleApiClient.Builder(context)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(LocationServices.API)
        .build();
		// connect() returns before connecting; the outcome arrives later in onConnected or
		// onConnectionFailed.
		apiClient.connect();
    }	
	 private void recordLocation(Location location) {
		 recorder.fillFromLocation(location);
	}

	@Override
	@SuppressLint("MissingPermission")
	public void onConnected(Bundle connectionHint) {
    	if(WifiUtils.hasLocationPermission(context)){
    		Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
    		if (lastLocation != null) {
    			DebugLog.info(tag, "last age "+(System.currentTimeMillis() - lastLocation.getTime()));
    			DebugLog.debug(tag, "last lat, lng "+lastLocation.getLatitude()+","+lastLocation.getLongitude());
    			// use the last known location only if it is recent enough
    			if(System.currentTimeMillis() - lastLocation.getTime()<30000L){
    				// A fresh last fix ends the measurement here, and the condition below then
    				// skips the update request.
    				recordLocation(lastLocation);
    				apiClient.disconnect();
    			}
            }
            // The same age test inverted: with no last fix, or one 30 s old or older, fused
            // updates are requested every 10 s, no faster than every 1 s, and only after 5 m of
            // movement.
            if (lastLocation == null || System.currentTimeMillis() - lastLocation.getTime() >= 30000L) {
                LocationRequest lr = new LocationRequest();
                lr.setFastestInterval(1 * 1000L);
                lr.setInterval(10 * 1000L);
                lr.setSmallestDisplacement(5.0f);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, lr, this);
            }
    	}
    }
    
	@Override
	public void onConnectionSuspended(int cause) {
		DebugLog.info(tag, "GooglePlay onConnectionSuspended!");

	}
	
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    	DebugLog.info(tag, "GooglePlay onConnectionFailed!");
		// A failed Play services connection falls back to the platform location path.
		requestLegacyLocation();
    }
	
    @SuppressLint("MissingPermission")
	private int requestLegacyLocation() {
    	if(WifiUtils.hasLocationPermission(context)){
	        Criteria criteria = new Criteria();
	        criteria.setAccuracy(Criteria.ACCURACY_FINE);
	        criteria.setAltitudeRequired(false);
	        criteria.setCostAllowed(false);
	        criteria.setSpeedRequired(false);
	        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	        // With enabledOnly set to true this returns an enabled provider suited to the
	        // criteria, or null, which is logged below and gives no fix.
	        String strLocatioProvider = locationManager.getBestProvider(criteria, true);
	        LocationListener locationListener = new LocationListener() {
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
				@Override
				public void onProviderEnabled(String provider) {
				}
				@Override
				public void onProviderDisabled(String provider) {
				}
				@Override
				public void onLocationChanged(Location location) {
					recordLocation(location);
				}
	        };
	        if(strLocatioProvider!=null){
	        	// A minimum of 6000 ms and 0 m between updates, so this listener may record
	        	// several fixes before it is removed.
	        	locationManager.requestLocationUpdates(strLocatioProvider, 6000, 0, locationListener);
	            // new Handler() binds to the calling thread's Looper, and the listener is removed
	            // on that thread after 20000 ms.
	            final Handler handler = new Handler();
	        	final LocationManager locationManagerFinal = locationManager;
	        	final LocationListener locationListenerFinal = locationListener;
	        	// stop listening after a fixed time
	        	handler.postDelayed(new Runnable() {
	        	    @Override
	        	    public void run() {
	        	        locationManagerFinal.removeUpdates(locationListenerFinal);
	        	    }
	        	}, 20000);
	        } else {
	        	DebugLog.info(tag, "location provider == null!");
	        }
    	}
    	// The result is 0 on every path, so it does not show whether updates were requested.
    	return 0;
	}

	/**
	 * Only the first fused fix is used: it is recorded, then updates are removed and the client
	 * disconnected.
	 */
	@Override
	public void onLocationChanged(Location location) {
          recordLocation(location);

		LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		apiClient.disconnect();
	}

}
