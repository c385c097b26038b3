/*
 * Reads the "referrer" string extra from a received intent and hands it to ReferrerParser to
 * store; the start and stop hooks are empty.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.measurements.deviceinfo.ReferrerParser;

public class InstallReferrerReceiver extends BaseMonitorReceiver {

    @Override
    protected final void onIntentReceived(Intent intent) {
        // Any exception, including one from a null intent, is swallowed here.
        try {
            String referrer = intent.getStringExtra("referrer");
            ReferrerParser.storeInstallReferrer(referrer);
        } catch (Exception e) {
        }
    }

    @Override
    protected final void onStartMonitoring() {
    }

    @Override
    protected final void onStopMonitoring() {
    }

}
