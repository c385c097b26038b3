/*
 * Counts screen-on periods and their total length in the private "default" SharedPreferences. A
 * screen-on broadcast raises scrn_on_nr and stores a start time under scn_on_st; a screen-off adds
 * the time since that start to scrn_on_dur. resetScreenStats runs when Wi-Fi connects and zeroes
 * the counters, opening a period if the screen is already on. collectScreenStats runs when Wi-Fi
 * disconnects, closes a running period and copies the seconds on and the count into the
 * MeasurementData.
 */
package com.raltatia.wifiusagecollection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.raltatia.wifiusagecollection.base.GatedReceiver;

public class ScreenReceiver extends GatedReceiver
{
    @Override
    protected boolean shouldHandle(Context context) {
        return MeasuringSettings.getInstance(context).isMeasuringEnabled();
    }
    @Override
    protected void handleScan(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Log.d("ScreenReceiver", "Screen ON");
            recordScreenOn(context);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.d("ScreenReceiver", "Screen OFF");
            recordScreenOff(context);
        } else {
            // Only screen on and screen off actions are handled; anything else is just logged.
            Log.e("ScreenReceiver", "Invalid intent. I should not be here.");
        }
    }

    public static void resetScreenStats(Context context){
        // 1. Set all screen variables to 0.
        SharedPreferences.Editor editor = context.getSharedPreferences("default",
                Context.MODE_PRIVATE).edit();
        editor.putLong("scrn_on_dur", 0);
        editor.putLong("scrn_on_nr", 0);
        editor.apply();

        // 2. find and record last screen ON action
        PowerManager powerManager = (PowerManager)context.getApplicationContext().getSystemService(Context.POWER_SERVICE);

        // The current screen state decides whether a period must be opened right after the reset.
        boolean screenOn;
        // From Lollipop on, isInteractive is used in place of the deprecated isScreenOn.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            /** ATTENTION: This was deprecated in API level 20. Use isInteractive() instead. */
            @SuppressWarnings("deprecation") /* deprecated */
            boolean temp = powerManager.isScreenOn();
            screenOn = temp;
        } else {
            screenOn = powerManager.isInteractive();
        }

        if (screenOn){
            recordScreenOn(context);
        }
    }

    private static void recordScreenOn(Context context){
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        long number_of_events = prefs.getLong("scrn_on_nr", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("scrn_on_nr", number_of_events + 1);
        // The start key is spelled scn_on_st, unlike the scrn_on_ prefix of the counters, and
        // recordScreenOff reads it by this exact spelling.
        editor.putLong("scn_on_st", System.currentTimeMillis());
        editor.apply();
    }

    private static void recordScreenOff(Context context){
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);

        long start_off = prefs.getLong("scn_on_st", 0);
        // Example: a stored scrn_on_dur of 30000 and a start 5000 ms ago give 35000.
        long duration = prefs.getLong("scrn_on_dur", 0) + (System.currentTimeMillis() - start_off);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("scrn_on_dur", duration);
        editor.apply();
    }

    public static void collectScreenStats(Context context, MeasurementData measurementData) {
        // Close the running screen-on period if necessary
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        boolean screenOn;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            /** ATTENTION: This was deprecated in API level 20. Use isInteractive() instead. */
            @SuppressWarnings("deprecation") /* deprecated */
            boolean temp = powerManager.isScreenOn();
            screenOn = temp;
        } else {
            screenOn = powerManager.isInteractive();
        }

        // Closing a running period here counts the time up to now before the totals are read.
        if (screenOn) recordScreenOff(context);

        // Get metrics
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        // Milliseconds are reported as whole seconds, so 35000 becomes 35.
        measurementData.put("scrn_on_dur",
                prefs.getLong("scrn_on_dur", 0) / 1000);
        measurementData.put("scrn_on_nr",
                prefs.getLong("scrn_on_nr", 0));
    }
}
