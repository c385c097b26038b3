/*
 * Records why a call ended and forwards a CALL_ENDED routine event. PhoneStateReceiver calls
 * onIntentReceived directly when the phone state turns idle. Starting or stopping this monitor
 * starts or stops PhoneStateReceiver, because that receiver supplies the intents.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.os.Build;

import com.raltatia.datacollection.measurements.cell.CallParameters;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.MonitorRegistrable;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;

public class CallEndedReceiver extends BaseMonitorReceiver implements Monitor, MonitorRegistrable {

    private static final class CallEndedReceiverHolder {
        private static final CallEndedReceiver INSTANCE = new CallEndedReceiver();
    }

    public static CallEndedReceiver getInstance() {
        return CallEndedReceiverHolder.INSTANCE;
    }

    private CallEndedReceiver() {}

    @Override
    protected final void onIntentReceived(Intent intent) {
        String code = null;
        String message = null;
        // The disconnect cause and message extras are read only on API 21 and above. Below that,
        // or when the intent is null, both stay null, and writing those nulls clears values left
        // from an earlier call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (intent != null) {
                code = intent.getStringExtra("android.telecom.extra.CALL_DISCONNECT_CAUSE");
                message = intent.getStringExtra("android.telecom.extra.CALL_DISCONNECT_MESSAGE");
            }
        }

        // The shared CallParameters singleton is filled before forwardEvent runs, so this call's
        // code and message are already in place when the event is dispatched.
        CallParameters cParams = CallParameters.getInstance();
        cParams.code = code;
        cParams.message = message;

        RoutineService.forwardEvent(RoutineEvent.CALL_ENDED);
    }

    @Override
    protected final void onStartMonitoring() {
        PhoneStateReceiver.getInstance().startMonitoring();
    }

    @Override
    protected final void onStopMonitoring() {
        PhoneStateReceiver.getInstance().stopMonitoring();
    }
}
