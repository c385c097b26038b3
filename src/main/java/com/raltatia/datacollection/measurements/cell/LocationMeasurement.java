/*
 * Location measurement that rides on the shared LocationProvider singleton. start() registers this
 * object as a provider listener, cancels any pending provider shutdown and connects; getResult()
 * unregisters it, schedules the provider to stop 5 seconds after the last listener leaves, runs
 * the significant-location-change check and returns the sampler. Each location update from the
 * provider only refreshes LocationFreshnessMonitor. The LocationField enum and static helpers
 * describe the stored location columns.
 */
package com.raltatia.datacollection.measurements.cell;

import android.location.Location;
import android.os.Handler;

import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.schedules.monitors.LocationFreshnessMonitor;
import com.raltatia.datacollection.schedules.monitors.SignificantLocationChangeMonitor;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

public class LocationMeasurement extends ListenerSupport implements LocationProvider.LocationListener2, Measurer
{
    /**
     * Returned from getResult as the measurement result, right after LocationSampler.stopSampling
     * is called.
     */
    private LocationSampler sampler = new LocationSampler();

    public LocationMeasurement() {
        super();
    }

    @Override
    public void start(MeasurementTask measurementTask)
    {
        int hashCode = this.hashCode();
        LocationProvider locationProvider = LocationProvider.getInstance();
        new StringBuilder("addListener() called with: listener = [").append(this).append("]");

        // Registering twice is avoided: when this listener is already present, start neither
        // cancels a pending stop nor reconnects.
        boolean contains = locationProvider.listeners.contains(this);

        if (!contains) {
            locationProvider.listeners.add(this);
            // Clearing the flag and removing stopRunnable from the callback looper cancels a
            // shutdown that an earlier getResult scheduled, so the provider stays up for this
            // measurement.
            locationProvider.stopScheduled.set(false);

            if (locationProvider.locationThread != null && locationProvider.locationThread.getLooper() != null) {
                new Handler(locationProvider.locationThread.getLooper()).removeCallbacks(locationProvider.stopRunnable);
            }

            // connect() creates the callback thread and a new client only when they are missing.
            locationProvider.connect();
        }
    }

    @Override
    public final int getType() {
        return 1000;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.LOCATION;
    }

    @Override
    public final Measurement getResult()
    {
        LocationProvider locationProvider = LocationProvider.getInstance();
        new StringBuilder("removeListener() called with: listener = [").append(this).append("]");

        // Removal comes before the emptiness check so the provider is stopped only when no other
        // measurement is still listening.
        locationProvider.listeners.remove(this);

        if (locationProvider.listeners.isEmpty()) {
            // getAndSet lets only the first caller that finds the list empty post stopRunnable;
            // later callers see true and post nothing until the runnable or a connect resets the
            // flag.
            boolean alreadyScheduled = locationProvider.stopScheduled.getAndSet(true);

            if (locationProvider.locationThread != null && locationProvider.locationThread.getLooper() != null && !alreadyScheduled) {
                // The 5000 ms delay leaves room for a new start() to cancel the shutdown before
                // the client is released.
                new Handler(locationProvider.locationThread.getLooper()).postDelayed(locationProvider.stopRunnable, 5000L);
            }
        }

        LocationFreshnessMonitor.dispatchLocationState();

        SignificantLocationChangeMonitor.getInstance();
        // The change check runs only while the significant-change monitor is active, and it uses
        // the provider's last fix.
        if (SignificantLocationChangeMonitor.significantChangeActive.get()) {
            Location lastKnownLocation = LocationProvider.getInstance().getLastLocation();

            if (lastKnownLocation == null) {
                (new Object[1])[0] = "onReceive: No Location known, will abort";
            } else {
                long now = System.currentTimeMillis();

                SignificantLocationChangeMonitor.Coordinates coordinates = new SignificantLocationChangeMonitor.Coordinates(lastKnownLocation);
                // When either check fails nothing is saved, so the stored coordinates and time
                // stay as they were for the next check.
                if (SignificantLocationChangeMonitor.isSignificantChange(coordinates) && SignificantLocationChangeMonitor.isTimeElapsed(now)) {
                    SignificantLocationChangeMonitor.saveLocation(coordinates);
                    SignificantLocationChangeMonitor.saveTime(now);

                    RoutineService.forwardEvent(EventScheduler.RoutineEvent.SIGNIFICANT_LOCATION_AND_TIME_CHANGE);
                }
            }
        }

        this.notifyListeners();
        LocationSampler.stopSampling();
        return this.sampler;
    }

    @Override
    public final void onLocationChanged3(Location newLocation, LocationSettings locationSettings)
    {
        new StringBuilder("onLocationChanged() called with: newLocation = [").append(newLocation).append("], locationSettings = [").append(locationSettings).append("]");
        // Every provider update only refreshes the freshness monitor; the sampler is not touched
        // here.
        LocationFreshnessMonitor.dispatchLocationState();
    }

    /**
     * Ten location columns, each named after its constant and all reporting version 3000000.
     */
    public enum LocationField implements ColumnDefinition {
        LATITUDE(Double.class),
        LONGITUDE(Double.class),
        LOC_ACCURACY(Float.class),
        LOC_ALTITUDE(Double.class),
        LOC_SPEED(Float.class),
        LOC_BEARING(Float.class),
        LOC_PROVIDER(String.class),
        LOC_AGE(Long.class),
        LOC_ENABLED(Boolean.class),
        LOC_MOCK(Boolean.class);

        final Class valueType;

        LocationField(Class valueType) {
            this.valueType = valueType;
        }

        @Override
        public final String getColumnName() {
            return name();
        }

        @Override
        public final Class getColumnType() {
            return valueType;
        }

        @Override
        public final int getVersion() {
            return 3000000;
        }
    }

    /**
     * The last known fix of the location provider, or null.
     */
    public static Location getLocation() {
        return LocationSampler.getLastLocation();
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, LocationField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(LocationField.values(), config);
    }
}
