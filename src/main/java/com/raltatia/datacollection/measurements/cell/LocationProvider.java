/*
 * Shares fused location fixes from Google Play services with registered listeners through a lazily
 * created singleton. The constructor restores the last saved fix from preferences, seeds the mock
 * and enabled flags from it, and calls connect(). connect() starts a callback HandlerThread,
 * clears any pending teardown and builds a GoogleApiClient whose callbacks run on that thread.
 * onConnected() reuses a cached fix under ten minutes old or requests updates, and each fix passes
 * through onLocationChanged(), which updates the shared fix, fix age and settings before notifying
 * listeners. stopRunnable undoes all of this once no listeners remain and persists the fix, at
 * most once every ten seconds.
 */
package com.raltatia.datacollection.measurements.cell;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.permissions.FeatureGate;
import com.raltatia.datacollection.storage.SettingsStore;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton that shares location updates from the Google Api Client with its listeners
 */
public class LocationProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    /**
     * Rebuilt by connect() whenever it is null or neither connected nor connecting, so a failed or
     * disconnected client is replaced, not reused.
     */
    private GoogleApiClient apiClient;

    /**
     * Set true just before a new client connects; set false on connection failure, on teardown,
     * and when connect() returns early.
     */
    private AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * Copy-on-write lets notifyListeners iterate on the callback thread while other threads add or
     * remove listeners without a ConcurrentModificationException.
     */
    CopyOnWriteArrayList<LocationListener2> listeners = new CopyOnWriteArrayList<LocationListener2>();

    //Latest location fix
    private Location lastLocation;

    //Latest reported age of a fix
    long fixAgeMillis = 0;

    //Last time (ms since epoch) a location has been saved
    private long lastSaveTime = 0;

    //Location settings as reported by the OS
    LocationSettings locationSettings = new LocationSettings();

    /**
     * Created lazily by connect() and quit and nulled by stopRunnable, so the next connect()
     * starts a fresh thread.
     */
    HandlerThread locationThread;

    /**
     * Cleared by connect() and at the start of stopRunnable.
     */
    AtomicBoolean stopScheduled = new AtomicBoolean(false);

    // Cleanup task: once no listeners remain, disconnects the apiClient, stops the callback thread
    //  and saves the last location. Cancelled when a listener is added before it runs.
    Runnable stopRunnable = new Runnable() {

        @Override
        public void run() {
            stopScheduled.set(false);

            // Listeners may have registered between scheduling and running, so teardown happens
            // only if the list is still empty.
            if (listeners.isEmpty())
            {
                // Updates are removed before disconnecting, because removal needs the client.
                if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, LocationProvider.this);
                    apiClient.disconnect();
                    connecting.set(false);
                }

                if (locationThread != null) {
                    locationThread.quit();
                    locationThread = null;
                }

                if (lastLocation != null)
                {
                    long l1 = System.currentTimeMillis();
                    boolean saveLocation = false;

                    // Writes are throttled to one per 10 s: with lastSaveTime 1,000,000, a run at
                    // 1,008,000 skips the save and one at 1,010,001 saves and moves lastSaveTime;
                    // since it starts at 0, the first save always happens.
                    if (l1 > lastSaveTime + 10000L) {
                        // minimum time since last write passed, save location
                        saveLocation = true;
                        lastSaveTime = l1;
                    }

                    if (saveLocation)
                    {
                        Location location = lastLocation;
                        // The saved mock flag comes from the settings holder, not from the fix's
                        // own extras.
                        boolean mockEnabled = locationSettings.mockLocation.get();

                        if (location == null ) {
                            (new Object[1])[0] = "Attempt to write Invalid Location, Abort";
                        } else {
                            SharedPreferences prefs = SettingsStore.getPreferences();
                            SharedPreferences.Editor edit = prefs.edit();

                            edit.putFloat("location_accuracy", location.getAccuracy());
                            // SharedPreferences has no double type, so doubles are stored as their
                            // raw long bits; the constructor reverses this with longBitsToDouble,
                            // with no loss of precision.
                            edit.putLong("location_altitude", Double.doubleToLongBits(location.getAltitude()));
                            edit.putFloat("location_speed", location.getSpeed());
                            edit.putFloat("location_bearing", location.getBearing());
                            edit.putLong("location_longitude", Double.doubleToLongBits(location.getLongitude()));
                            edit.putLong("location_latitude", Double.doubleToLongBits(location.getLatitude()));
                            edit.putString("location_provider", location.getProvider());
                            edit.putLong("location_time", location.getTime());
                            // The satellite count comes from the fix's extras and is -1 when there
                            // are no extras or no such key.
                            edit.putInt("location_sat", (location.getExtras() != null) ? location.getExtras().getInt("satellites", -1) : -1);
                            edit.putBoolean("location_mocking_enabled", mockEnabled);

                            // apply() writes asynchronously, so teardown on the callback thread is
                            // not blocked by disk I/O.
                            edit.apply();
                        }
                    }
                }
            }
        }
    };

    /**
     * Private CTOR that loads Location data from Prefs and starts a connection if necessary
     */
    private LocationProvider()
    {
        /* Reading the last location from Prefs */
        Location savedLocation = new Location("saved");
        // When nothing was saved, the defaults give latitude and longitude 0, time 0 and provider
        // "saved"; time 0 makes isRecentLocation false for such a fix.
        SharedPreferences prefs = SettingsStore.getPreferences();
        savedLocation.setAccuracy(prefs.getFloat("location_accuracy", 0f));
        savedLocation.setAltitude(Double.longBitsToDouble(prefs.getLong("location_altitude", 0L)));
        savedLocation.setSpeed(prefs.getFloat("location_speed", 0f));
        savedLocation.setBearing(prefs.getFloat("location_bearing", 0f));
        savedLocation.setLongitude(Double.longBitsToDouble(prefs.getLong("location_longitude", 0L)));
        savedLocation.setLatitude(Double.longBitsToDouble(prefs.getLong("location_latitude", 0L)));
        savedLocation.setProvider(prefs.getString("location_provider", "saved"));
        savedLocation.setTime(prefs.getLong("location_time", 0L));

        int satellites = prefs.getInt("location_sat", -1);
        boolean mockingEnabled = prefs.getBoolean("location_mocking_enabled", false);
        // The saved mock flag is put back under "isFromMockProvider" so the next step can read it
        // from the fix's extras like any other fix.
        Bundle bundle = new Bundle(2);
        bundle.putInt("satellites", satellites);
        bundle.putBoolean("isFromMockProvider", mockingEnabled);
        savedLocation.setExtras(bundle);

        //update instance variables with saved location
        lastLocation = savedLocation;

        //Set whether we're using a mock location from the data found in preferences,
        // until we get a location from the OS
        boolean hasMockProvider = lastLocation.getExtras().getBoolean("isFromMockProvider", false);

        // Set the Location Settings in our holder
        locationSettings.setMockLocation(hasMockProvider);
        // Whether location is enabled is read once here and refreshed on every new fix.
        locationSettings.setLocationEnabled(isLocationEnabled(DataCollectionApp.context));

        // Connect and warm up our location resources at this point
        connect();
    }

    /**
     * Both request types share a 2 s interval and a 300 ms fastest interval and differ only in
     * priority.
     */
    private static LocationRequest createLocationRequest(int priority)
    {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(2000L);
        locationRequest.setFastestInterval(300L);
        locationRequest.setPriority(priority);

        return locationRequest;
    }

    @Override
    public void onLocationChanged(Location location)
    {
        new StringBuilder("onLocationChanged() called with: location = [").append(location).append("] From thread: ").append(Thread.currentThread().getId()).append(" isMainThread [").append(Looper.myLooper() == Looper.getMainLooper()).append("]");

        lastLocation = location;

        if (Build.VERSION.SDK_INT >= 17) {
            // On API 17+ the age uses elapsed realtime, so wall-clock changes do not skew it; for
            // example now 5,000,000,000 ns and fix 3,500,000,000 ns gives 1,500 ms.
            long elapsedFixAgeNanos = SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos();
            fixAgeMillis = TimeUnit.MILLISECONDS.convert(elapsedFixAgeNanos, TimeUnit.NANOSECONDS);
        } else
        {
            // Before API 17 wall-clock time is used, clamped to 0 when the fix time is ahead of
            // the device clock.
            fixAgeMillis = Math.max(0, System.currentTimeMillis() - location.getTime());
        }
        // Set the mock location flag
        boolean mockLocationEnabled = Build.VERSION.SDK_INT >= 18 ? location.isFromMockProvider() : isMockLocationEnabled(DataCollectionApp.context);
       locationSettings.setMockLocation(mockLocationEnabled);

        locationSettings.setLocationEnabled(isLocationEnabled(DataCollectionApp.context));

        // Listeners are notified only after the fix, fix age and both flags are updated, so each
        // callback sees a consistent state.
        notifyListeners();
    }

    public Location getLastLocation()
    {
        return this.lastLocation;
    }

    @Override
    public void onConnected(Bundle bundle) {
        new StringBuilder("onConnected() called with: bundle = [").append(bundle).append("]");

        // Without fine-location permission nothing is requested, and listeners keep only the
        // restored or earlier fix.
        if (FeatureGate.getInstance().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
        {
            GoogleApiClient client = apiClient;
            // 102 matches LocationRequest's balanced-power priority; this request is used only for
            // the settings check.
            LocationRequest request = createLocationRequest(102);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);

            // The settings check result arrives asynchronously in LocationSettingsCallback, which
            // gets this provider.
            LocationServices.SettingsApi.checkLocationSettings(client, builder.build()).setResultCallback(new LocationSettingsCallback(this));

            new StringBuilder("checkBalancedPowerLocationEnabled() Ended  From thread: ").append(Thread.currentThread().getName()).append(" isMainThread [").append(Looper.myLooper() == Looper.getMainLooper()).append("]");

            // May be null; isRecentLocation returns false for null, so updates are then requested
            // instead.
            Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            //If the OS Location Cache's version of this location is less than 10 minutes old.
            // use it instead of requesting a new location.
            if (isRecentLocation(location))
            {
                onLocationChanged(location);
            }
            else if (FeatureGate.getInstance().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
            {
                boolean connectedAndValid = true;
                // Updates can be requested only on a connected client; otherwise nothing is
                // requested.
                if (apiClient == null || !apiClient.isConnected()) {
                    connectedAndValid = false;
                }

                if (!connectedAndValid) {
                    (new Object[1])[0] = "requestLocationUpdate: Google API  client not initialised/connected";
                } else {
                    boolean mockingEnabled = this.locationSettings.mockLocation.get();
                    if (mockingEnabled) {
                        // Balanced power accuracy while mock location is on
                        request = LocationProvider.createLocationRequest(102);
                    }
                    else
                        // High accuracy otherwise
                        request = LocationProvider.createLocationRequest(100);

                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        new StringBuilder("onConnectionSuspended() called with: i = [").append(i).append("]");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
       new StringBuilder("onConnectionFailed() called with: connectionResult = [").append(connectionResult).append("]");
        // The client is now neither connected nor connecting, so the next connect() builds a new
        // one.
        connecting.set(false);
    }

    /**
     * Notify listeners of the latest location and settings
     */
    private void notifyListeners()
    {
        for (LocationListener2 listener : listeners)
        {
            listener.onLocationChanged3(lastLocation, locationSettings);
        }
    }

    /**
     * Initialize the connection to the Google Api Client
     */
    final synchronized void connect()
    {
        // Early returns leave any existing client and thread untouched.
        if (DataCollectionApp.context == null) {
            connecting.set(false);
            return;
        }

        if (!FeatureGate.getInstance().canAccessLocation()) {
            connecting.set(false);
            return;
        }

        // HandlerThread to handle callbacks from the GoogleApiClient
        if (locationThread == null)
        {
            locationThread = new HandlerThread("LocationCallback");
            locationThread.start();
        }

        // Clearing the flag and removing stopRunnable before checking the client keeps a pending
        // teardown from disconnecting a client that is about to be used.
        Handler handler = new Handler(locationThread.getLooper());

        // Cancel any pending cleanup
        stopScheduled.set(false);
        handler.removeCallbacks(stopRunnable);

        boolean clientExists = true;
        // An existing client is reused while it is connected or still connecting, so repeated
        // connect() calls do not start parallel connections.
        if (apiClient == null || (!apiClient.isConnected() && !apiClient.isConnecting()))
            clientExists = false;

        if (!clientExists) {
            // Client is not initialized or is no longer connected,
            //  we start a new connection process
            connecting.set(true);
            // setHandler makes connection callbacks run on locationThread instead of the main
            // thread.
            apiClient = new GoogleApiClient.Builder(DataCollectionApp.context).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).setHandler(new Handler(locationThread.getLooper())).build();
            apiClient.connect();
        }
    }

    private static boolean isMockLocationEnabled(Context context)
    {
        if (context != null) {
            try {
                ContentResolver origin = context.getContentResolver();

                String str = Settings.Secure.getString(origin, "mock_location");

                // Any value other than "0" counts as enabled; a missing setting returns null,
                // whose equals() throws, and the catch turns that into false.
                if (!str.equals("0")) {
                    return true;
                }
            } catch (Exception e) {

            }
        }
        return false;
    }

    private static boolean isLocationEnabled(Context context) {
        int z = 0;
        if (context != null) {
            if (Build.VERSION.SDK_INT >= 19) {
                try {
                    ContentResolver roamed = context.getContentResolver();
                    // A location_mode of 0 means location is off; a missing setting throws
                    // SettingNotFoundException and yields false.
                    z = Settings.Secure.getInt(roamed, "location_mode");
                    if (z != 0) {
                        return true;
                    }

                } catch (Settings.SettingNotFoundException e) {

                }

            } else {
                try {
                    // Before API 19, location counts as on when the list of allowed providers is
                    // non-empty.
                    boolean notEmpty = !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed"));
                    if (notEmpty) {
                        return true;
                    }
                }
                catch (Exception e) {

                }
            }
        }
        return false;
    }

    /**
     * Listeners get each fix together with the settings holder, so the mock and enabled flags
     * travel with the fix.
     */
    interface LocationListener2 extends Serializable
    {
        void onLocationChanged3(Location location, LocationSettings locationSettings);
    }

    public static boolean isRecentLocation(Location location)
    {
        // 600,000 ms is ten minutes: a fix timed 1,000,000 is recent at 1,500,000 (1,600,000 >
        // 1,500,000) but not at 1,700,000.
        if (location != null && location.getTime() + 600000L > System.currentTimeMillis()) {
            return true;
        }

        return false;
    }

    //The Singleton instance
    private static final class InstanceHolder
    {
        /**
         * The holder class is initialised on first access, which the JVM does lazily and
         * thread-safely, so the constructor runs once, on the first getInstance() call.
         */
        private static final LocationProvider instance = new LocationProvider();
    }

    public static LocationProvider getInstance() {
        return LocationProvider.InstanceHolder.instance;
    }
}
