package com.raltatia.datacollection.measurements.cell;

import android.content.Context;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementSpec;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.ListenerMeasurement;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.measurements.callbacks.TelephonyTracker;
import com.raltatia.datacollection.measurements.telephony.SignalStrengthMonitor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signal strength of each SIM, kept up to date by SignalStrengthMonitor.
 */
public class SignalStrengthMeasurement extends ListenerSupport implements TelephonyTracker, ListenerMeasurement, Measurer {

    /**
     * The last value SignalStrengthMonitor delivered, by subscription id.
     */
    private static final Map<Integer, SignalStrength> latest = new ConcurrentHashMap<>();

    private transient SignalMeasurement reading;
    private transient Map<TelephonyManager, Measurement> readings;

    public static void handleSignalStrength(SignalStrength value, TelephonyManager telephonyManager) {
        if (value != null) {
            latest.put(keyOf(telephonyManager), value);
        }
    }

    /**
     * Forgets the SIM's last value, when its monitor stops.
     */
    public static void clear(TelephonyManager telephonyManager) {
        latest.remove(keyOf(telephonyManager));
    }

    private static int keyOf(TelephonyManager telephonyManager) {
        return Build.VERSION.SDK_INT >= 24 ? telephonyManager.getSubscriptionId() : -1;
    }

    /**
     * The monitor's last value for the manager's SIM, else the value the manager reports now.
     */
    private static SignalMeasurement read(TelephonyManager telephonyManager) {
        SignalStrength value = latest.get(keyOf(telephonyManager));
        if (value == null) {
            try {
                if (Build.VERSION.SDK_INT >= 28) {
                    value = telephonyManager.getSignalStrength();
                }
            } catch (SecurityException ignored) {
            }
        }
        return new SignalMeasurement(value);
    }

    @Override
    public void start(MeasurementTask task) {
        TelephonyManager telephonyManager = (TelephonyManager) DataCollectionApp.context.getSystemService(Context.TELEPHONY_SERVICE);
        reading = read(telephonyManager);
        readings = null;
    }

    @Override
    public void setTelephonyManagers(MeasurementTask task, List<TelephonyManager> telephonyManagers) {
        Map<TelephonyManager, Measurement> byManager = new HashMap<>();
        for (TelephonyManager telephonyManager : telephonyManagers) {
            byManager.put(telephonyManager, read(telephonyManager));
        }
        readings = byManager;
        reading = telephonyManagers.isEmpty() ? null : (SignalMeasurement) byManager.get(telephonyManagers.get(0));
    }

    @Override
    public final Map<TelephonyManager, Measurement> getReadingsByManager() {
        if (readings == null) {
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
