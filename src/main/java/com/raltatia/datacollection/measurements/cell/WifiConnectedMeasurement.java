/*
 * A measurer that, at start, reads the active network from ConnectivityManager. It stores the
 * network type, whether that network is wifi, and the estimated down and up bandwidth in kbps as a
 * ConnectivityMeasurement. getResult notifies the listeners and returns that reading, which is
 * null before start.
 */
package com.raltatia.datacollection.measurements.cell;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.raltatia.datacollection.DataCollectionApp;

import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;

/**
 * Reads the active network: its kind, whether it is wifi, and its estimated bandwidth.
 */
public class WifiConnectedMeasurement extends ListenerSupport implements Measurer {

    private ConnectivityMeasurement reading;

    @Override
    public void start(MeasurementTask task) {
        ConnectivityManager cm = (ConnectivityManager) DataCollectionApp.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service leaves info null, which later yields type -1.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        Integer down = null;
        Integer up = null;
        // The bandwidth estimates use getActiveNetwork and getNetworkCapabilities from API 23.
        // Below that, or with no active network or no capabilities, both stay null.
        if (cm != null && Build.VERSION.SDK_INT >= 23) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities capabilities = network == null ? null : cm.getNetworkCapabilities(network);
            if (capabilities != null) {
                down = capabilities.getLinkDownstreamBandwidthKbps();
                up = capabilities.getLinkUpstreamBandwidthKbps();
            }
        }
        // info.getType() is read only when info is non-null and connected. Otherwise the type is
        // -1 and the wifi flag is false, even if bandwidth values were found.
        boolean connected = info != null && info.isConnected();
        reading = new ConnectivityMeasurement(connected ? info.getType() : -1,
                connected && info.getType() == ConnectivityManager.TYPE_WIFI, down, up);
    }

    @Override
    public final Measurement getResult() {
        notifyListeners();
        return reading;
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.WIFI_CONNECTED;
    }
}
