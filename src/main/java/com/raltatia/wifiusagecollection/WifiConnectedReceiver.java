/*
 * Turns Wi-Fi state broadcasts into measurement runs, but only while measuring is enabled. Only
 * real transitions between CONNECTED and DISCONNECTED count. The last state is cached in a static
 * field and mirrored in shared preferences, so transitions are still detected after a process
 * restart. Each transition starts CoordinateMeasurements, and it also starts or stops the ongoing
 * service.
 */
package com.raltatia.wifiusagecollection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.raltatia.wifiusagecollection.base.GatedReceiver;
import com.raltatia.wifiusagecollection.sending.PostService;

public class WifiConnectedReceiver extends GatedReceiver
{
    private static long lastChangeTime = 0;
    /**
     * Holds null until the first handled broadcast in this process, then matches the value stored
     * under "previous_network_state".
     */
    private static String previousState = null;

    @Override
    protected boolean shouldHandle(Context context)
    {
        // The gate checks this setting, so broadcasts received while measuring is off leave the
        // cached state unchanged.
        return MeasuringSettings.getInstance(context).isMeasuringEnabled();
    }

    @Override
    protected void handleScan(Context context, Intent intent)
    {
        // Get the Wifi connectivity state and retrieve the State variable.
        NetworkInfo info;
        //This is the Parcelable part of intent.
        if ((info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)) != null) {
            NetworkInfo.State simpleState = info.getState();
            Log.i("WifiConnectedReceiver", "WifiConnectedReceiver.simplestate: " + simpleState);

            // Intermediate states such as CONNECTING are ignored, so they never count as a change.
            if (simpleState == NetworkInfo.State.DISCONNECTED || simpleState == NetworkInfo.State.CONNECTED) {
                // if there is no cached state, and there is on in prefs, then use that.
                if (previousState == null) {
                    SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
                    previousState = prefs.getString("previous_network_state", "unknown");

                    // On the very first event ever recorded, the state is only stored and no
                    // measurement runs, because there is nothing to compare against.
                    if (previousState.equals("unknown")){
                        previousState = simpleState.toString();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("previous_network_state", simpleState.toString()).apply();
                        return;
                    }
                }

                // Repeated broadcasts of the same state are dropped. For example, CONNECTED
                // followed by CONNECTED triggers one run, not two.
                if (!previousState.equals(simpleState.toString())) {
                    previousState = simpleState.toString();
                    SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("previous_network_state", previousState).apply();

                    // Start getting measurements
                    Intent myIntent = new Intent(context , CoordinateMeasurements.class);
                    // This extra is required, because CoordinateMeasurements reads "wifi_state" to
                    // choose between reset and collect.
                    myIntent.putExtra("wifi_state", (simpleState == NetworkInfo.State.CONNECTED) ? "wifi_conn" : "wifi_dis");
                    context.startService(myIntent);
                    // On connect the ongoing service and the posting service are started. On
                    // disconnect only the ongoing service is stopped.
                    if (simpleState == NetworkInfo.State.CONNECTED) {
                        context.startService(new Intent(context, OnGoingService.class));
                        context.startService(new Intent(context, PostService.class));
                    } else {
                        context.stopService(new Intent(context, OnGoingService.class));
                    }
                }
            }
        }
    }
}
