/*
 * Takes a one-shot battery reading by registering a null receiver for ACTION_BATTERY_CHANGED. With
 * a null receiver, the call returns the last sticky broadcast and keeps nothing registered. start
 * must run before getResult, or getResult returns null.
 */
package com.raltatia.datacollection.measurements.cell;

import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;

public class BatteryMeasurement extends ListenerSupport implements Measurer {

    private BatteryInfo battery;

    @Override
    public void start(final MeasurementTask instruction) {
        new StringBuilder().append("perform() called with: instruction = [").append(instruction).append("]");
        battery = new BatteryInfo();
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // The returned intent can be null when no sticky broadcast exists, and BatteryInfo.update
        // accepts that case.
        Intent batteryStatusIntent = DataCollectionApp.context.registerReceiver(null, ifilter);

        battery.update(batteryStatusIntent);
    }

    @Override
    public final Measurement getResult() {
        // Listeners are notified on every getResult call, before the reading is handed back.
        notifyListeners();
        return battery;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.BATTERY;
    }

    @Override
    public final int getType() {
        return 0;
    }

}
