/*
 * Singleton receiver registered at runtime for ACTION_SCREEN_OFF. On each broadcast it records the
 * screen as off in ScreenStateSetting and forwards a SCREEN_OFF routine event. Registration and
 * unregistration go through DataCollectionApp.context in the start and stop hooks, which the base
 * class runs once for each change of state.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.measurements.cell.ScreenStateSetting;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;

public class ScreenOffReceiver extends BaseMonitorReceiver implements Monitor {

    private static final class ScreenOffReceiverHolder {
        private static final ScreenOffReceiver INSTANCE = new ScreenOffReceiver();
    }

    public static ScreenOffReceiver getInstance() {
        return ScreenOffReceiverHolder.INSTANCE;
    }

    private ScreenOffReceiver() {}

    @Override
    protected final void onIntentReceived(Intent intent) {
        // The screen state is stored before forwardEvent is called, so the setting already reads
        // off when the event is dispatched.
        ScreenStateSetting.getInstance().setOn(false);
        RoutineService.forwardEvent(RoutineEvent.SCREEN_OFF);
    }

    /**
     * Needs DataCollectionApp.context to be set already. The started guard in the base class
     * prevents a double registration.
     */
    @Override
    protected final void onStartMonitoring() {
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_SCREEN_OFF);
        DataCollectionApp.context.registerReceiver(ScreenOffReceiverHolder.INSTANCE, f);
    }

    @Override
    protected final void onStopMonitoring() {
        // Unregisters the same object that onStartMonitoring registered, because the holder
        // creates the only instance.
        DataCollectionApp.context.unregisterReceiver(this);
    }
}
