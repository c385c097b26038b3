/*
 * Declares a receiver, handled only while measuring is enabled, whose handleScan is empty, so the
 * broadcast it gets triggers no work here.
 */
package com.raltatia.wifiusagecollection;

import android.content.Context;
import android.content.Intent;

import com.raltatia.wifiusagecollection.base.GatedReceiver;

/**
 * Receiver without any action of its own.
 */
public class ShutdownReceiver extends GatedReceiver
{
    @Override
    protected boolean shouldHandle(Context context) {
        return MeasuringSettings.getInstance(context).isMeasuringEnabled();
    }
    @Override
    protected void handleScan(Context context, Intent intent) {}
}
