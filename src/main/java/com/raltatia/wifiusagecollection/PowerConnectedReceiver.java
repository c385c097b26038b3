/*
 * Tracks charging per power source (ac, usb, wless) in the private "default" SharedPreferences,
 * under keys built by MeasurementData.buildKey(source, suffix). A connect raises the source's
 * event count and stores its start time; a disconnect adds the elapsed time to the source with the
 * latest start. When Wi-Fi connects, CoordinateMeasurements calls resetPowerStats to zero the
 * counters; when it disconnects, it calls collectPowerStats, which closes an open charge and
 * copies the totals into the MeasurementData.
 */
package com.raltatia.wifiusagecollection;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;

import com.raltatia.wifiusagecollection.base.GatedReceiver;

public class PowerConnectedReceiver extends GatedReceiver
{
    private static final String TAG = PowerConnectedReceiver.class.getSimpleName();

    @Override
    protected boolean shouldHandle(Context context) {
        return MeasuringSettings.getInstance(context).isMeasuringEnabled();
    }
    @Override
    protected void handleScan(final Context context, final Intent intent) {
        // The action is captured here and checked 300 ms later by a Handler on the calling
        // thread's looper; actions other than power connected or disconnected do nothing.
        final String action = intent.getAction();

        // Delay the action by 300ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(action.equals(Intent.ACTION_POWER_CONNECTED)) {
                    handlePowerConnected(context);
                } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                    recordPowerDisconnect(context);
                }
            }
        }, 300);
    }

    /**
     * Handle power connected intent.
     * @param context
     */
    private static void handlePowerConnected(Context context) {
        Context sticky_context = context.getApplicationContext();
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its
        // last intent without listening any further.
        Intent battery_status = sticky_context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery_status != null) {
            int plugged = battery_status.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Any other EXTRA_PLUGGED value, such as -1 when the extra is missing, gives the empty
            // string, so the event is counted under an empty source key.
            String source = (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) ? "wless"
                    : (plugged == BatteryManager.BATTERY_PLUGGED_USB) ? "usb"
                    : (plugged == BatteryManager.BATTERY_PLUGGED_AC) ? "ac" : "";
            recordPowerStart(source, context);
        }
    }
    /**
     * Record the start of next power source event
     * @param source One of (wless, usb, ac)
     * @param context
     */
    private static void recordPowerStart(String source, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        // A missing counter reads as 0, so the first connect for a source stores nr = 1.
        long number_of_events = prefs.getLong(MeasurementData.buildKey(source, "nr"), 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(MeasurementData.buildKey(source, "nr"), number_of_events + 1);
        editor.putLong(MeasurementData.buildKey(source, "start"), System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Record the disconnection of a power event. If no previous source records the start of a power
     * event is found, this is ignored.
     *
     * @param context
     */
    private static void recordPowerDisconnect(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        long start_dis = prefs.getLong(MeasurementData.buildKey("ac", "start"), 0);
        long start_usb = prefs.getLong(MeasurementData.buildKey("usb", "start"), 0);
        long start_wless = prefs.getLong(MeasurementData.buildKey("wless", "start"), 0);

        // Which one has the lastest timestamp?
        long lastStart = Math.max(start_dis, Math.max(start_usb, start_wless));
        // lastStart is 0 only when no source has a stored start time, and then the disconnect is
        // ignored.
        if (lastStart != 0) {
            String source = "";
            // Later checks override earlier ones, so on equal timestamps wless wins over usb and
            // usb wins over ac.
            if (lastStart == start_dis) source = "ac";
            if (lastStart == start_usb) source = "usb";
            if (lastStart == start_wless) source = "wless";

            // Add disconnect and update duration
            long dur = prefs.getLong(MeasurementData.buildKey(source, "dur"), 0) + (System.currentTimeMillis() - lastStart);
            // Example: a stored dur of 60000 and a start 10000 ms ago give a new dur of 70000 ms.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(MeasurementData.buildKey(source, "dur"), dur);
            editor.apply();
        }
    }

    public static void resetPowerStats(Context context){
        try {
            // 1. Reset all metrics to 0.
            SharedPreferences.Editor editor = context.getSharedPreferences("default",
                    Context.MODE_PRIVATE).edit();
            // Zeroes the key for every pairing of a power source with a stat suffix.
            for (String source : MeasurementData.POWER_SOURCES) {
                for (String key : MeasurementData.STAT_SUFFIXES) {
                    String prefs_key = MeasurementData.buildKey(source, key);
                    editor.putLong(prefs_key, 0);
                }
            }
            editor.apply();

            // 2. Find the last battery intent recent to power connected or disconnected.
            Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            // 3. If plugged to power, record start of event.
            if (batteryStatus != null && batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) != 0) {
                // Reached when EXTRA_PLUGGED is nonzero, including -1 for a missing extra; 0 means
                // running on battery.
                handlePowerConnected(context);
            }
        } catch (Exception e) { DebugLog.error(TAG, e); }
    }

    public static void collectPowerStats(Context context, MeasurementData measurementData) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        SharedPreferences prefs;
        int plugged = 0;
        try {
            // If batteryStatus is null, this throws inside the try and nothing is collected; when
            // plugged is above 0, the running charge is closed first so its time up to now is
            // counted.
            plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Disconnect one last time if necessary
            if (plugged > 0) recordPowerDisconnect(context);

            prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            // Read stats
            for (String source : MeasurementData.POWER_SOURCES) {
                // Durations are stored in milliseconds and reported in whole seconds by integer
                // division, so 70500 ms becomes 70.
                measurementData.put(MeasurementData.buildKey(source, "dur"),
                        prefs.getLong(MeasurementData.buildKey(source, "dur"), 0) / 1000);
                measurementData.put(MeasurementData.buildKey(source, "nr"),
                        prefs.getLong(MeasurementData.buildKey(source, "nr"), 0));
            }
        } catch (Exception e) {
        }
    }
}
