/*
 * Builds a DEVICE_ON reading as the negation of the stored shutdown flag, so a preference that was
 * never written reads as on.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.storage.SettingsStore;

import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;

/**
 * Reads whether the device is running or shutting down.
 */
public class DeviceOnOffMeasurement extends ListenerSupport implements Measurer {

    private PhoneStateMeasurement.Reading reading;

    @Override
    public void start(MeasurementTask task) {
        // The flag comes from SettingsStore's preferences, with false as the default when it is
        // absent.
        boolean shuttingDown = SettingsStore.getPreferences().getBoolean("is_device_shutting_down", false);
        reading = new PhoneStateMeasurement.Reading(PhoneStateMeasurement.PhoneStateField.DEVICE_ON, !shuttingDown);
    }

    @Override
    public final Measurement getResult() {
        // Listeners are told before the reading is returned, and the reading is null if start has
        // not run.
        notifyListeners();
        return reading;
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.DEVICE_ON_OFF;
    }
}
