/*
 * Singleton receiver that clears the stored shutting-down flag and forwards a DEVICE_BOOT routine
 * event for each intent it receives. Its start and stop hooks do nothing, so the started state
 * kept by the base class has no effect on whether intents arrive.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;
import com.raltatia.datacollection.storage.SettingsStore;

public class BootReceiver extends BaseMonitorReceiver implements Monitor {

    private static final class BootReceiverHolder {
        private static final BootReceiver INSTANCE = new BootReceiver();
    }

    public static BootReceiver getInstance() {
        return BootReceiverHolder.INSTANCE;
    }

    @Override
    protected final void onIntentReceived(Intent intent) {
        // Only the settings write is skipped when no application context is set; the event is
        // forwarded either way.
        if (DataCollectionApp.context != null) {
            SettingsStore.setDeviceShuttingDown(false);
        }

        RoutineService.forwardEvent(RoutineEvent.DEVICE_BOOT);
    }

    @Override
    protected final void onStartMonitoring() {
        return;
    }

    @Override
    protected final void onStopMonitoring() {
        return;
    }

}
