/*
 * Before notifying registered listeners, broadcasts an explicit intent with the
 * INTENSIVE_DATA_TRANSFER_OFF action to IntensiveDataTransferReceiver.
 */
package com.raltatia.datacollection.measurements.video;

import android.content.Intent;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;

public class IntensiveTransferStopper extends ListenerSupport {
    @Override
    public final void notifyListeners() {
        Intent intent = new Intent(DataCollectionApp.context, IntensiveDataTransferReceiver.class);
        intent.setAction("com.raltatia.action.INTENSIVE_DATA_TRANSFER_OFF");
        // Sent before super.notifyListeners, so the receiver gets the broadcast before the
        // listeners are told.
        DataCollectionApp.context.sendBroadcast(intent);
        new StringBuilder("sendBroadcast() called with: action = [").append("com.raltatia.action.INTENSIVE_DATA_TRANSFER_OFF").append("]");
        super.notifyListeners();
    }
}
