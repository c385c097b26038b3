/*
 * WifiScanner hands each batch of Wi-Fi scan results to this callback.
 */
package com.raltatia.wifi.callbacks;

import android.net.wifi.ScanResult;

import java.util.List;

public interface ScanListener {
    public void onScanResults(List<ScanResult> scanResults);
}
