/*
 * Runs a Wi-Fi scan every 15 seconds and passes each batch of results to a ScanListener. start
 * registers a receiver for the scan-results broadcast and runs the first scan, which reschedules
 * itself on the handler. stop cancels the pending scan and unregisters the receiver, so it must
 * only follow a start, because unregistering a receiver that is not registered throws.
 */
package com.raltatia.wifi.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.raltatia.wifi.callbacks.ScanListener;
import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifiusagecollection.WifiUtils;

import java.util.List;

public class WifiScanner {
    private static final String logTag = WifiScanner.class.getSimpleName();

    private WifiManager wifiManager;
    private Context context;
    /**
     * Bound to the looper of the thread that builds this object, where the repeated scans run.
     */
    private Handler handler = new Handler();
    private int scanIntervalMs = 15000;

    private ScanListener listener; 

    public WifiScanner(Context context, ScanListener listener) {
        this.context = context;
        this.listener = listener;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void start() {
        context.registerReceiver(scanReceiver, new IntentFilter(
                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The first scan runs at once on the calling thread; later scans follow every
        // scanIntervalMs.
        scanRunnable.run();
    }

    public void stop() {
        handler.removeCallbacks(scanRunnable);
        context.unregisterReceiver(scanReceiver);
    }

    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            wifiManager.startScan();
            // Rescheduling itself keeps scans going until stop removes the pending callback.
            handler.postDelayed(scanRunnable, scanIntervalMs);
        }
    };

    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Results are fetched through WifiUtils rather than read from the broadcast intent.
            List<ScanResult> wifiList = WifiUtils.getScanResults(c, wifiManager);
            MessageUtils.logTagged(logTag, ">> Wifi scan results are ready");

            if (listener != null) {
                listener.onScanResults(wifiList);
            }
        }
    };
}
