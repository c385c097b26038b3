package com.raltatia.datacollection.measurements.cell;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.DataCollectionApp;

import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;

/**
 * Reads whether wifi is switched on; the wifi monitors keep the state, and the device is asked when they have not told it yet.
 */
public class WifiOnOffMeasurement extends ListenerSupport implements Measurer {

    @Override
    public void start(MeasurementTask task) {
        WifiController controller = WifiController.getInstance();
        if (controller.isWifiOn() == null) {
            WifiManager wm = (WifiManager) DataCollectionApp.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            controller.setWifiOn(wm != null && wm.isWifiEnabled());
        }
    }

    @Override
    public final Measurement getResult() {
        notifyListeners();
        return WifiController.getInstance();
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
