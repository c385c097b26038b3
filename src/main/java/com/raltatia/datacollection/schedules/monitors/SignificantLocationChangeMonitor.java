/*
 * Decides whether the device has moved far enough, or enough time has passed, to count as a
 * significant location change. It compares against a latitude, longitude and timestamp kept in
 * shared preferences. Callers record the last location and time with saveLocation and saveTime,
 * and query them with isSignificantChange and isTimeElapsed. The monitor's own start and stop
 * calls only set and clear a static active flag.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.SharedPreferences;
import android.location.Location;

import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.storage.SettingsStore;

import java.util.concurrent.atomic.AtomicBoolean;

public class SignificantLocationChangeMonitor implements Monitor {
    private static final class SignificantLocationChangeMonitorHolder {
        private static final SignificantLocationChangeMonitor INSTANCE = new SignificantLocationChangeMonitor();
    }

    public static SignificantLocationChangeMonitor getInstance() {
        return SignificantLocationChangeMonitorHolder.INSTANCE;
    }

    private SignificantLocationChangeMonitor() {}

    public static class Coordinates {
        public double latitude;
        public double longitude;

        /**
         * A null location leaves both fields at their default of 0.0.
         */
        public Coordinates(Location location) {
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }

        public Coordinates(double lat, double lon) {
            latitude = lat;
            longitude = lon;
        }
    }

    /**
     * Public static flag that startMonitoring sets and stopMonitoring clears; nothing in this
     * class reads it.
     */
    public static AtomicBoolean significantChangeActive = new AtomicBoolean(false);

    public static boolean isSignificantChange(Coordinates currentLocation) {
        // Reads the last saved coordinates back through SettingsStore; saveLocation writes them as
        // raw double bits in long preferences.
        double lat = SettingsStore.getDoubleSetting(LAST_LATITUDE_KEY);
        double lon = SettingsStore.getDoubleSetting(LAST_LONGITUDE_KEY);
        Coordinates lastSavedCoordinates = new Coordinates(lat, lon);
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0]. Example: saved and
        // current points 50 m apart give 50 > 30, a significant change; points exactly 30 m apart
        // do not count.
        Location.distanceBetween(
            currentLocation.latitude, currentLocation.longitude,
            lastSavedCoordinates.latitude, lastSavedCoordinates.longitude,
            results
        );
        // distance in metres
        return results[0] > 30.0F;
    }

    /**
     * Example: with a saved time of 1000000 and a current time of 2600000, the difference of
     * 1600000 reaches 1500000, so the result is true. A current time earlier than the saved one
     * returns false instead of producing a negative gap. If no time was saved, the baseline is 0,
     * so any time from 1500000 upward counts as elapsed.
     */
    public static boolean isTimeElapsed(long currentTime) {
        // at least 25 minutes since the last saved time
        return currentTime >= loadLastTime() && currentTime - loadLastTime() >= 1500000L;
    }

    @Override
    public final void startMonitoring() {
        significantChangeActive.set(true);
    }

    @Override
    public final void stopMonitoring() {
        significantChangeActive.set(false);
    }

    public static void saveLocation(Coordinates location) {
        SharedPreferences.Editor editor = SettingsStore.getPreferences().edit();
        // SharedPreferences has no double type, so each coordinate is stored as its 64-bit
        // pattern.
        editor.putLong(LAST_LATITUDE_KEY, Double.doubleToLongBits(location.latitude));
        editor.putLong(LAST_LONGITUDE_KEY, Double.doubleToLongBits(location.longitude));
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so an immediate read sees the new values.
        editor.apply();
    }

    public static void saveTime(long time) {
        SharedPreferences.Editor edit = SettingsStore.getPreferences().edit();
        edit.putLong(LAST_TIME_KEY, time);
        edit.apply();
    }

    private static long loadLastTime() {
        // Returns 0 when no time has been saved yet.
        return SettingsStore.getPreferences().getLong(LAST_TIME_KEY, 0L);
    }

    private static final String LAST_LATITUDE_KEY = "pref_significant_change_last_lat";
    private static final String LAST_LONGITUDE_KEY = "pref_significant_change_last_lng";
    private static final String LAST_TIME_KEY = "pref_significant_change_last_time";
}
