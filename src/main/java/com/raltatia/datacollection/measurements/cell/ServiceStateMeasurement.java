/*
 * Keeps the latest ServiceState for each subscription, fed by ServiceStateMonitor through
 * handleServiceState. SimReadingMeasurement turns that value, or the manager's current state, into
 * a ServiceStateMeasurement2 reading for each SIM.
 */
package com.raltatia.datacollection.measurements.cell;

import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementSpec;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.telephony.ServiceStateMonitor;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service state of each SIM, kept up to date by ServiceStateMonitor.
 */
public class ServiceStateMeasurement extends SimReadingMeasurement<ServiceState> {

    /**
     * The last value ServiceStateMonitor delivered, by subscription id.
     */
    private static final Map<Integer, ServiceState> latest = new ConcurrentHashMap<>();

    public static void handleServiceState(ServiceState value, TelephonyManager telephonyManager) {
        // Null states are skipped. This keeps the previous value and avoids ConcurrentHashMap's
        // rejection of null values.
        if (value != null) {
            // Below API 24, keyOf gives -1 for every manager, so all SIMs share one entry and the
            // last state delivered wins.
            latest.put(keyOf(telephonyManager), value);
        }
    }

    @Override
    final Map<Integer, ServiceState> latest() {
        return latest;
    }

    @Override
    final ServiceState current(TelephonyManager telephonyManager) {
        // getServiceState exists from API 26 on. Older devices rely on the monitor alone, and a
        // SIM with no delivered state gets a reading with a null state.
        return Build.VERSION.SDK_INT >= 26 ? telephonyManager.getServiceState() : null;
    }

    @Override
    final Measurement toReading(ServiceState value, TelephonyManager telephonyManager) {
        return new ServiceStateMeasurement2(value, telephonyManager);
    }

    @Override
    public final Set<MeasurementSpec> getSpecs() {
        return Collections.<MeasurementSpec>singleton(ServiceStateMonitor.getInstance());
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.SERVICE_STATE;
    }
}
