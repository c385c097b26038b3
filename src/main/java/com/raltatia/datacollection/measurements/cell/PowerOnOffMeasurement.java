/*
 * Reads the sticky battery broadcast at start and turns its plug type into a POWER_CONNECTED
 * reading, which getResult hands out after notifying listeners.
 */
package com.raltatia.datacollection.measurements.cell;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.raltatia.datacollection.DataCollectionApp;

import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;

/**
 * Reads whether a charger is connected.
 */
public class PowerOnOffMeasurement extends ListenerSupport implements Measurer {

    private PhoneStateMeasurement.Reading reading;

    @Override
    public void start(MeasurementTask task) {
        // Registering a null receiver registers nothing and returns the last sticky battery
        // intent, or null if there is none.
        Intent battery = DataCollectionApp.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // EXTRA_PLUGGED is 0 on battery and a non-zero plug type otherwise, so AC, USB or wireless
        // all count as connected. A null intent counts as unplugged.
        boolean plugged = battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        reading = new PhoneStateMeasurement.Reading(PhoneStateMeasurement.PhoneStateField.POWER_CONNECTED, plugged);
    }

    @Override
    public final Measurement getResult() {
        notifyListeners();
        // Null if start has not run.
        return reading;
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.POWER_ON_OFF;
    }
}
