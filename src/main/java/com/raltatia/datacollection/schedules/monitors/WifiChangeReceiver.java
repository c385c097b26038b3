/*
 * Splits Wi-Fi broadcasts into on/off signals and connect/disconnect signals. A Wi-Fi state change
 * to enabled or disabled calls WifiOnMonitor or WifiOffMonitor. Separately, any intent carrying
 * network info is compared with the last known connection state, and only a change, or the first
 * report, goes to WifiConnectedMonitor or WifiDisconnectedReceiver. The receiver is switched on
 * and off through ReceiverToggler, and WifiDisconnectedReceiver starts and stops it.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.MonitorRegistrable;
import com.raltatia.datacollection.storage.ReceiverToggler;

public class WifiChangeReceiver extends BaseMonitorReceiver implements Monitor, MonitorRegistrable {

    private static final class WifiChangeReceiverHolder {
        private static final WifiChangeReceiver INSTANCE = new WifiChangeReceiver();
    }

    public static WifiChangeReceiver getInstance() {
        return WifiChangeReceiverHolder.INSTANCE;
    }

    /**
     * Null until the first intent that carries network info, so that first report fires one of the
     * two connection events.
     */
    private static Boolean connected = null;

    @Override
    protected final void onIntentReceived (Intent intent) {
        if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            // Only ENABLED and DISABLED fire anything; transitional states and the UNKNOWN default
            // fall through with no event.
            switch (state) {
                case WifiManager.WIFI_STATE_ENABLED:
                    WifiOnMonitor.onWifiOn();
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    WifiOffMonitor.onWifiOff();
                    break;
            }
        }

        // Checked for every intent, whether or not it carried the Wi-Fi state change action.
        NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (netInfo != null) {
            // Any state other than CONNECTED, including CONNECTING, counts as disconnected.
            // Example: CONNECTED followed by CONNECTING flips the flag and takes the disconnect
            // path.
            boolean nowConnected = netInfo.getState() == NetworkInfo.State.CONNECTED;
            if (connected == null || connected.booleanValue() != nowConnected) {
                // Stores the new state and branches on it in a single expression.
                if ((connected = Boolean.valueOf(nowConnected)).booleanValue()) {
                    WifiConnectedMonitor.getInstance().onIntentReceived(intent);
                } else {
                    WifiDisconnectedReceiver.getInstance().onIntentReceived(intent);
                }
            }
        }
    }

    @Override
    protected final void onStartMonitoring() {
        ReceiverToggler.enableReceiver(this);
    }

    @Override
    protected final void onStopMonitoring() {
        ReceiverToggler.disableReceiver(this);
    }

}
