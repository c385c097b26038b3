/*
 * Checks the currently connected Wi-Fi network and keeps its BSSID in preferences. When the
 * feature gate allows, start reads the BSSID. If it is valid and differs from the stored one,
 * start records a scan time and stores it; if it is invalid, start clears the stored value. start
 * then builds a WifiMeasurement, which getResult returns after notifying listeners.
 */
package com.raltatia.datacollection.measurements.cell;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.permissions.FeatureGate;
import com.raltatia.datacollection.storage.SettingsStore;

public class WifiBssidMeasurement extends ListenerSupport implements Measurer {
    /**
     * Null until start passes the feature gate, so getResult returns null before that.
     */
    private WifiMeasurement wifiState;
    /**
     * Six two-digit hex groups plus five colons, as in aa:bb:cc:dd:ee:ff.
     */
    private static final int BSSID_LENGTH = 17;

    @Override
    public void start(final MeasurementTask task) {
        //WIFI
        if (FeatureGate.getInstance().isWifiInfoAllowed()) {
            final WifiManager wifiManager = (WifiManager) DataCollectionApp.context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            String bssid = null;
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    bssid = wifiInfo.getBSSID();
                }
            }

            boolean valid = false;

            // A BSSID is valid when it has MAC address length and is neither all zeros nor all ones.
            if (bssid != null
                    && bssid.length() == BSSID_LENGTH
                    && !bssid.equals("00:00:00:00:00:00")
                    && !bssid.equals("FF:FF:FF:FF:FF:FF")) {
                valid = true;
            }

            // Save the BSSID when we are on a valid wi-fi connection other than the last saved one.
            if (valid && !bssid.equals(SettingsStore.getPreferences().getString("pref_last_wifi_connection", ""))) {
                WifiScanMeasurement.getInstance();
                WifiScanMeasurement.storeLastScanTime(wifiManager);
                saveLastBssid(bssid);
            } else if (!valid) {
                // Stores an empty string, and a valid BSSID always has 17 characters, so the next
                // valid one always counts as new.
                saveLastBssid(null);
            }
            wifiState = new WifiMeasurement(wifiManager);
        }
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.CURRENT_WIFI;
    }

    @Override
    public final Measurement getResult() {
        // Listeners are notified on every call, even when wifiState is null.
        notifyListeners();
        return wifiState;
    }

    private static void saveLastBssid(String bssid) {
        if (bssid == null) {
            bssid = "";
        }
        SettingsStore.getPreferences().edit().putString("pref_last_wifi_connection", bssid).apply();
    }

}
