package com.raltatia.datacollection.measurements.cell;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.DataCollectionApp;

import com.raltatia.datacollection.measurements.MeasurementLauncher;

/**
 * Reads whether wifi is switched on; the wifi monitors keep the state, and the device is asked when they have not told it yet.
 */
public class WifiOnOffMeasurement extends OnOffMeasurement {

    @Override
    final OnOffState getState() {
        return WifiController.getInstance();
    }

    @Override
    final boolean readFromDevice() {
        WifiManager wm = (WifiManager) DataCollectionApp.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.WIFI_ON_OFF;
    }
}
