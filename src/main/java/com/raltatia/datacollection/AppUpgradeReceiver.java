/*
 * Receiver that handles every delivered intent the same way, whatever its action. It sets the
 * stored config download time to 0, and if the pref_data_collection_enabled preference is true
 * (default false) it schedules the default routine again. Any DataCollectionException is caught,
 * and starting or stopping monitoring does nothing.
 */
package com.raltatia.datacollection;

import android.content.Intent;

import com.raltatia.datacollection.exceptions.DataCollectionException;
import com.raltatia.datacollection.schedules.monitors.BaseMonitorReceiver;
import com.raltatia.datacollection.storage.SettingsStore;

public class AppUpgradeReceiver extends BaseMonitorReceiver {

    @Override
    protected final void onStartMonitoring() {
    }

    @Override
    protected final void onStopMonitoring() {
    }

    @Override
    protected final void onIntentReceived(Intent intent) {
      try {
            if (false) {
                throw (DataCollectionException) null;
            }
            SettingsStore.setConfigDownloadTime(0L);

            boolean enabled = SettingsStore.getPreferences().getBoolean("pref_data_collection_enabled", false);

            if (enabled) {
                DataCollectionApp.scheduleDefaultRoutine(DataCollectionApp.context);
            }
        } catch (DataCollectionException ignored) {
        }
    }
}
