/*
 * Forwards a CALL_STARTED routine event. PhoneStateReceiver calls onIntentReceived directly when
 * the phone goes off-hook, after it has set the call direction. Starting and stopping this monitor
 * delegates to PhoneStateReceiver, and that receiver's own started guard means start calls from
 * here and from CallEndedReceiver register it once.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.MonitorRegistrable;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;

public class CallStartedReceiver extends BaseMonitorReceiver implements Monitor, MonitorRegistrable {

    private static final class CallStartedReceiverHolder {
        private static final CallStartedReceiver INSTANCE = new CallStartedReceiver();
    }

    public static CallStartedReceiver getInstance() {
        return CallStartedReceiverHolder.INSTANCE;
    }

    @Override
    protected final void onIntentReceived(Intent intent) {
        // The intent is ignored; only the fact that a call started is reported.
        RoutineService.forwardEvent(RoutineEvent.CALL_STARTED);
    }

    @Override
    protected final void onStartMonitoring() {
        PhoneStateReceiver.getInstance().startMonitoring();
    }

    @Override
    protected final void onStopMonitoring() {
        PhoneStateReceiver.getInstance().stopMonitoring();
    }

    private CallStartedReceiver() {}
}
