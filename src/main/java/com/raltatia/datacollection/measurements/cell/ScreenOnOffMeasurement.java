package com.raltatia.datacollection.measurements.cell;

import android.content.Context;
import android.os.PowerManager;

import com.raltatia.datacollection.DataCollectionApp;

import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;

/**
 * Reads whether the screen is on; the screen receivers keep the state, and the device is asked when they have not told it yet.
 */
public class ScreenOnOffMeasurement extends ListenerSupport implements Measurer {

    @Override
    public void start(MeasurementTask task) {
        ScreenStateSetting setting = ScreenStateSetting.getInstance();
        if (setting.isOn() == null) {
            PowerManager pm = (PowerManager) DataCollectionApp.context.getSystemService(Context.POWER_SERVICE);
            setting.setOn(pm != null && pm.isInteractive());
        }
    }

    @Override
    public final Measurement getResult() {
        notifyListeners();
        return ScreenStateSetting.getInstance();
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.SCREEN_ON_OFF;
    }
}
