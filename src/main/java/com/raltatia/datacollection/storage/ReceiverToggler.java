/*
 * Turns a manifest component on or off in the package manager, finding it by the runtime class of
 * the given receiver instance. DataCollectionApp.context must be set first, as the job services do
 * in onCreate. DONT_KILL_APP keeps the app process running when the state changes, and the new
 * state lasts until it is changed again.
 */
package com.raltatia.datacollection.storage;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.raltatia.datacollection.DataCollectionApp;

public class ReceiverToggler {

    public static void disableReceiver(BroadcastReceiver receiver) {
        ComponentName component = new ComponentName(DataCollectionApp.context, receiver.getClass());
        PackageManager packageManager = DataCollectionApp.context.getPackageManager();
        packageManager.setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static void enableReceiver(BroadcastReceiver receiver) {
        ComponentName component = new ComponentName(DataCollectionApp.context, receiver.getClass());
        PackageManager packageManager = DataCollectionApp.context.getPackageManager();
        packageManager.setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
