/*
 * Hands a received broadcast, described as the boot notification, over to
 * WifiDataSender.provisionallySend, and makes handling depend on the measuring-enabled flag from
 * MeasuringSettings.
 */
package com.raltatia.wifiusagecollection;

import android.content.Context;
import android.content.Intent;

import com.raltatia.wifiusagecollection.base.GatedReceiver;
import com.raltatia.wifiusagecollection.sending.WifiDataSender;

/**
 * Broadcast Receiver which is notified on boot and hands over to {@link WifiDataSender}.
 */
public class BootReceiver extends GatedReceiver
{
    private static final String TAG = BootReceiver.class.getSimpleName();

    @Override
    protected boolean shouldHandle(Context context)
    {
        // Handling depends only on whether measuring is enabled.
        return MeasuringSettings.getInstance(context).isMeasuringEnabled();
    }

    @Override
    protected void handleScan(Context context, Intent intent)
    {
        DebugLog.info(TAG, "onReceiveIfAllowed()");
        WifiDataSender.provisionallySend(context);
    }
}
