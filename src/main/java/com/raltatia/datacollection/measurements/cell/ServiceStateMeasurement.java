package com.raltatia.datacollection.measurements.cell;

import android.content.Context;
import android.os.Build;
import android.telephony.ServiceState;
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
import com.raltatia.datacollection.measurements.telephony.ServiceStateMonitor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service state of each SIM, kept up to date by ServiceStateMonitor.
 */
public class ServiceStateMeasurement extends ListenerSupport implements TelephonyTracker, ListenerMeasurement, Measurer {

    /**
     * The last value ServiceStateMonitor delivered, by subscription id.
     */
    private static final Map<Integer, ServiceState> latest = new ConcurrentHashMap<>();

    private transient ServiceStateMeasurement2 reading;
    private transient Map<TelephonyManager, Measurement> readings;

    public static void handleServiceState(ServiceState value, TelephonyManager telephonyManager) {
        if (value != null) {
            latest.put(keyOf(telephonyManager), value);
        }
    }

    private static int keyOf(TelephonyManager telephonyManager) {
        return Build.VERSION.SDK_INT >= 24 ? telephonyManager.getSubscriptionId() : -1;
    }

    /**
     * The monitor's last value for the manager's SIM, else the value the manager reports now.
     */
    private static ServiceStateMeasurement2 read(TelephonyManager telephonyManager) {
        ServiceState value = latest.get(keyOf(telephonyManager));
        if (value == null) {
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    value = telephonyManager.getServiceState();
                }
            } catch (SecurityException ignored) {
            }
        }
        return new ServiceStateMeasurement2(value, telephonyManager);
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
        reading = telephonyManagers.isEmpty() ? null : (ServiceStateMeasurement2) byManager.get(telephonyManagers.get(0));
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
