/*
 * Builds per-SIM readings from values that a telephony monitor keeps in a subclass map keyed by
 * subscription id, falling back to asking the manager directly. start reads the default manager
 * alone, while setTelephonyManagers reads every given manager and makes the first one's reading
 * the main result. getReadingsByManager and getResult then hand out whatever the most recent of
 * those two calls stored.
 */
package com.raltatia.datacollection.measurements.cell;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.ListenerMeasurement;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.measurements.callbacks.TelephonyTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One value per SIM, kept up to date by a telephony monitor: the reading of each manager is built
 * from the monitor's last value for its SIM, else from the value the manager reports now.
 */
public abstract class SimReadingMeasurement<V> extends ListenerSupport implements TelephonyTracker, ListenerMeasurement, Measurer {

    private transient Measurement reading;
    /**
     * Null until setTelephonyManagers runs, and reset to null by each start.
     */
    private transient Map<TelephonyManager, Measurement> readings;

    static int keyOf(TelephonyManager telephonyManager) {
        // Before API 24 there is no subscription id, so every manager shares key -1.
        return Build.VERSION.SDK_INT >= 24 ? telephonyManager.getSubscriptionId() : -1;
    }

    /**
     * The last value the monitor delivered, by subscription id.
     */
    abstract Map<Integer, V> latest();

    /**
     * The value the manager reports now, or null.
     */
    abstract V current(TelephonyManager telephonyManager);

    abstract Measurement toReading(V value, TelephonyManager telephonyManager);

    private Measurement read(TelephonyManager telephonyManager) {
        V value = latest().get(keyOf(telephonyManager));
        if (value == null) {
            // A SecurityException, such as one from a missing permission, leaves the value null,
            // and toReading is still called with null.
            try {
                value = current(telephonyManager);
            } catch (SecurityException ignored) {
            }
        }
        return toReading(value, telephonyManager);
    }

    @Override
    public void start(MeasurementTask task) {
        TelephonyManager telephonyManager = (TelephonyManager) DataCollectionApp.context.getSystemService(Context.TELEPHONY_SERVICE);
        reading = read(telephonyManager);
        // Clearing readings makes getReadingsByManager fall back to this single reading.
        readings = null;
    }

    @Override
    public void setTelephonyManagers(MeasurementTask task, List<TelephonyManager> telephonyManagers) {
        Map<TelephonyManager, Measurement> byManager = new HashMap<>();
        for (TelephonyManager telephonyManager : telephonyManagers) {
            byManager.put(telephonyManager, read(telephonyManager));
        }
        readings = byManager;
        // An empty list leaves reading null and readings an empty, non-null map, so
        // getReadingsByManager then returns no entries.
        reading = telephonyManagers.isEmpty() ? null : byManager.get(telephonyManagers.get(0));
    }

    @Override
    public final Map<TelephonyManager, Measurement> getReadingsByManager() {
        if (readings == null) {
            // The default manager is looked up again here and mapped to the reading from start.
            Map<TelephonyManager, Measurement> single = new HashMap<>();
            single.put((TelephonyManager) DataCollectionApp.context.getSystemService(Context.TELEPHONY_SERVICE), reading);
            return single;
        }
        return readings;
    }

    @Override
    public final Measurement getResult() {
        notifyListeners();
        return reading;
    }
}
