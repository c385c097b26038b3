/*
 * Captures the location provider's last fix and its location settings when sampling stops, and
 * writes them as the LocationField columns. The captured values sit in static fields shared by
 * every instance, so each instance writes whatever the latest stopSampling kept. The enabled and
 * mock columns are written even without a fix, while the other columns are null then. The routine
 * event tells whether the kept fix counts as recent.
 */
package com.raltatia.datacollection.measurements.cell;

import android.location.Location;

import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.storage.ColumnDefinition;

import java.io.Serializable;

/**
 * The location reading: the last fix when sampling stopped, with the location settings of that
 * moment.
 */
public class LocationSampler extends ColumnResult implements Serializable {

    /**
     * Null until stopSampling runs, and also when the provider has no fix.
     */
    private static volatile Location sampled;
    private static volatile boolean sampledEnabled;
    private static volatile boolean sampledMock;

    /**
     * Ends a sampling run: keeps the provider's last fix and settings as the values to write.
     */
    public static void stopSampling() {
        LocationProvider provider = LocationProvider.getInstance();
        sampled = provider.getLastLocation();
        sampledEnabled = provider.locationSettings.locationEnabled.get();
        sampledMock = provider.locationSettings.mockLocation.get();
    }

    /**
     * The provider's last fix, or null.
     */
    public static Location getLastLocation() {
        return LocationProvider.getInstance().getLastLocation();
    }

    Object getFieldValue(LocationMeasurement.LocationField field) {
        // Read once into a local so that a concurrent stopSampling cannot swap the fix between the
        // null check and the reads below.
        Location location = sampled;
        switch (field) {
            case LOC_ENABLED:
                return sampledEnabled;
            case LOC_MOCK:
                return sampledMock;
            default:
                break;
        }
        if (location == null) {
            return null;
        }
        switch (field) {
            case LATITUDE:
                return location.getLatitude();
            case LONGITUDE:
                return location.getLongitude();
            case LOC_ACCURACY:
                // Optional values come back as null when the fix lacks them, rather than as the
                // platform's zero default.
                return location.hasAccuracy() ? location.getAccuracy() : null;
            case LOC_ALTITUDE:
                return location.hasAltitude() ? location.getAltitude() : null;
            case LOC_SPEED:
                return location.hasSpeed() ? location.getSpeed() : null;
            case LOC_BEARING:
                return location.hasBearing() ? location.getBearing() : null;
            case LOC_PROVIDER:
                return location.getProvider();
            case LOC_AGE:
                // The age is taken at write time in milliseconds: a fix stamped 1,000 and written
                // at 61,000 has an age of 60,000.
                return System.currentTimeMillis() - location.getTime();
            default:
                return null;
        }
    }

    @Override
    final ColumnDefinition[] getColumns() {
        return LocationMeasurement.LocationField.values();
    }

    @Override
    final Object valueFor(ColumnDefinition column) {
        return getFieldValue((LocationMeasurement.LocationField) column);
    }

    @Override
    public final EventScheduler.RoutineEvent getRoutineEvent() {
        // Recency is judged by LocationProvider.isRecentLocation on the kept fix, not on the
        // provider's current one.
        return LocationProvider.isRecentLocation(sampled) ? EventScheduler.RoutineEvent.HAS_RECENT_LOCATION
                : EventScheduler.RoutineEvent.LACKS_RECENT_LOCATION;
    }
}
