/*
 * Listens for two custom actions, one that turns intensive data transfer on and one that turns it
 * off, and keeps the current state in a static flag that other code reads through isTransferOn.
 * Each matching action updates the flag first, then fires the matching event through the On or Off
 * monitor. The receiver is shared by both monitors and is switched on and off through
 * ReceiverToggler.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.storage.ReceiverToggler;

import java.util.concurrent.atomic.AtomicBoolean;

public class IntensiveDataTransferReceiver extends BaseMonitorReceiver implements Monitor {

    /**
     * Static, so the state is shared and readable without an instance. It stays false until an on
     * action arrives or enableTransfer is called.
     */
    private static final AtomicBoolean transferOn = new AtomicBoolean(false);

    private static final class IntensiveDataTransferReceiverHolder {
        private static final IntensiveDataTransferReceiver INSTANCE = new IntensiveDataTransferReceiver();
    }

    public static IntensiveDataTransferReceiver getInstance() {
        return IntensiveDataTransferReceiverHolder.INSTANCE;
    }

    public static boolean isTransferOn() {
        return transferOn.get();
    }

    /**
     * Sets the flag without firing INTENSIVE_DATA_TRANSFER_ON, unlike a received on action.
     */
    public static void enableTransfer() {
        IntensiveDataTransferReceiver.transferOn.set(true);
    }

    @Override
    protected final void onIntentReceived(Intent intent) {
        new StringBuilder("onReceive() called with: intent = [").append(intent).append("]");
        String action = intent.getAction();
        // An intent with no action, or with any other action, leaves both the flag and the events
        // untouched.
        if (action != null) {
            if (action.equals("com.raltatia.action.INTENSIVE_DATA_TRANSFER_ON")) {
                // The flag is set before the notify call, so the new state is in place by the time
                // the event is forwarded.
                transferOn.set(true);
                IntensiveDataTransferOnMonitor.notifyTransferOn();

            } else if (action.equals("com.raltatia.action.INTENSIVE_DATA_TRANSFER_OFF")) {
                transferOn.set(false);
                IntensiveDataTransferOffMonitor.notifyTransferOff();
            }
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
