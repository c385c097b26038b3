/*
 * Singleton receiver registered at runtime for ACTION_SCREEN_ON. On each broadcast it records the
 * screen as on in ScreenStateSetting and forwards a SCREEN_ON routine event. Registration and
 * unregistration go through DataCollectionApp.context, so that context must be set before the
 * monitor is started or stopped.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.measurements.cell.ScreenStateSetting;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;

public class ScreenOnReceiver extends BaseMonitorReceiver implements Monitor {

    private static ScreenOnReceiver instance;

    public static ScreenOnReceiver getInstance() {
        // Creates the instance on the first call while the static field is still null, then
        // returns that stored object.
        if (instance == null) {
            instance = new ScreenOnReceiver();
        }
        return instance;
    }

    private ScreenOnReceiver() {}

    @Override
    protected final void onIntentReceived(Intent intent) {
        ScreenStateSetting.getInstance().setOn(true);
        RoutineService.forwardEvent(RoutineEvent.SCREEN_ON);
    }

    @Override
    protected final void onStartMonitoring() {
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_SCREEN_ON);
        // Registers the object returned by getInstance, which is the instance kept in the static
        // field.
        DataCollectionApp.context.registerReceiver(getInstance(), f);
    }

    @Override
    protected final void onStopMonitoring() {
        // Unregisters the static instance, the same object that onStartMonitoring registered.
        DataCollectionApp.context.unregisterReceiver(instance);
    }
}
