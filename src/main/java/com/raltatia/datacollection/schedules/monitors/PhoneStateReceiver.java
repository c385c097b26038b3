/*
 * Turns phone-state broadcasts into call start and end events by remembering the previous state. A
 * change to off-hook records the call direction in CallParameters and passes the intent to
 * CallStartedReceiver. A change to idle passes the intent to CallEndedReceiver.
 * CallStartedReceiver and CallEndedReceiver start this receiver when they are started themselves.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.cell.CallParameters;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.MonitorRegistrable;
import com.raltatia.datacollection.storage.ReceiverToggler;

public class PhoneStateReceiver extends BaseMonitorReceiver implements Monitor, MonitorRegistrable {

    private static final class PhoneStateReceiverHolder {
        private static final PhoneStateReceiver INSTANCE = new PhoneStateReceiver();
    }

    public static PhoneStateReceiver getInstance() {
        return PhoneStateReceiverHolder.INSTANCE;
    }

    /**
     * The empty starting value matches no telephony state, so the first non-null, non-empty state
     * counts as a change.
     */
    private static String lastState = "";

    @Override
    protected final void onIntentReceived(Intent intent) {
        String state = intent.getStringExtra("state");

        // Null states and repeated states return early without updating lastState, so a repeated
        // broadcast fires no second event.
        if (state == null || state.equals(lastState)) {
            return;
        } else {
            if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                // Example: RINGING followed by OFFHOOK marks an incoming call; IDLE followed by
                // OFFHOOK marks an outgoing one.
                if (lastState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    CallParameters.getInstance().direction = CallParameters.Direction.IN;
                } else {
                    CallParameters.getInstance().direction = CallParameters.Direction.OUT;
                }
                // Calls the other receiver's hook directly, skipping its onReceive, so
                // DataCollectionApp.context is not set a second time there.
                CallStartedReceiver.getInstance().onIntentReceived(intent);

            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                CallEndedReceiver.getInstance().onIntentReceived(intent);
            }
            // Updated on every non-null change, including ringing. The next off-hook state needs
            // that value to tell the call's direction.
            lastState = state;
        }
    }

    @Override
    protected final void onStartMonitoring() {
        ReceiverToggler.enableReceiver(this);
    }

    @Override
    protected final void onStopMonitoring() {
        ReceiverToggler.disableReceiver(this);
    }
}
