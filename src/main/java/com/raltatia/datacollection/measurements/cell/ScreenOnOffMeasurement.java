package com.raltatia.datacollection.measurements.cell;

import android.content.Context;
import android.os.PowerManager;

import com.raltatia.datacollection.DataCollectionApp;

import com.raltatia.datacollection.measurements.MeasurementLauncher;

/**
 * Reads whether the screen is on; the screen receivers keep the state, and the device is asked when they have not told it yet.
 */
public class ScreenOnOffMeasurement extends OnOffMeasurement {

    @Override
    final OnOffState getState() {
        return ScreenStateSetting.getInstance();
    }

    @Override
    final boolean readFromDevice() {
        PowerManager pm = (PowerManager) DataCollectionApp.context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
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
