/*
 * Keeps the latest SignalStrength for each subscription, fed by SignalStrengthMonitor and removed
 * through clear. SimReadingMeasurement turns that value, or the manager's current strength, into a
 * SignalMeasurement for each SIM.
 */
package com.raltatia.datacollection.measurements.cell;

import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementSpec;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.telephony.SignalStrengthMonitor;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signal strength of each SIM, kept up to date by SignalStrengthMonitor.
 */
public class SignalStrengthMeasurement extends SimReadingMeasurement<SignalStrength> {

    /**
     * The last value SignalStrengthMonitor delivered, by subscription id.
     */
    private static final Map<Integer, SignalStrength> latest = new ConcurrentHashMap<>();

    public static void handleSignalStrength(SignalStrength value, TelephonyManager telephonyManager) {
        // Null values are skipped, keeping the previous entry, since ConcurrentHashMap would
        // reject a null value.
        if (value != null) {
            // Below API 24 every manager maps to key -1, so all SIMs share one entry.
            latest.put(keyOf(telephonyManager), value);
        }
    }

    /**
     * Forgets the SIM's last value, when its monitor stops.
     */
    public static void clear(TelephonyManager telephonyManager) {
        // After this, read falls back to the manager's current strength until the monitor delivers
        // a value again.
        latest.remove(keyOf(telephonyManager));
    }

    @Override
    final Map<Integer, SignalStrength> latest() {
        return latest;
    }

    @Override
    final SignalStrength current(TelephonyManager telephonyManager) {
        // getSignalStrength needs API 28; below that level only values from the monitor are
        // available.
        return Build.VERSION.SDK_INT >= 28 ? telephonyManager.getSignalStrength() : null;
    }

    @Override
    final Measurement toReading(SignalStrength value, TelephonyManager telephonyManager) {
        // The manager is not used here, because SignalMeasurement reads only the strength.
        return new SignalMeasurement(value);
    }

    @Override
    public final Set<MeasurementSpec> getSpecs() {
        return Collections.<MeasurementSpec>singleton(SignalStrengthMonitor.getInstance());
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.SIGNAL_STRENGTH;
    }
}
