/*
 * Singleton receiver, registered at runtime for ACTION_SHUTDOWN, that marks the device as shutting
 * down in stored settings and forwards a DEVICE_SHUTDOWN routine event. Registration happens in
 * onStartMonitoring and unregistration in onStopMonitoring, both through
 * DataCollectionApp.context, so that context must be set before either call.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;
import com.raltatia.datacollection.storage.SettingsStore;

public class DeviceShutdownReceiver extends BaseMonitorReceiver implements Monitor {

    private static final class DeviceShutdownReceiverHolder {
        private static final DeviceShutdownReceiver INSTANCE = new DeviceShutdownReceiver();
    }

    public static DeviceShutdownReceiver getInstance() {
        return DeviceShutdownReceiverHolder.INSTANCE;
    }

    private DeviceShutdownReceiver() {}

    @Override
    protected final void onIntentReceived(Intent intent) {
        // The guard covers only the settings write; the event is still forwarded when no context
        // is set.
        if (DataCollectionApp.context != null) {
            SettingsStore.setDeviceShuttingDown(true);
        }

        RoutineService.forwardEvent(RoutineEvent.DEVICE_SHUTDOWN);
    }

    @Override
    protected final void onStartMonitoring() {
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_SHUTDOWN);
        // The holder instance is the same object as this one, because the private constructor
        // leaves the holder as the only place an instance is made.
        DataCollectionApp.context.registerReceiver(DeviceShutdownReceiverHolder.INSTANCE, f);
    }

    @Override
    protected final void onStopMonitoring() {
        DataCollectionApp.context.unregisterReceiver(this);
    }
}
