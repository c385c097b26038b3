/*
 * Wraps an intent and a PeriodicReceiver so that a java.util.Timer can deliver the intent.
 */
package com.raltatia.datacollection.schedules.timebased;

import android.content.Intent;

import com.raltatia.datacollection.DataCollectionApp;

import java.util.TimerTask;

/**
 * A TimerTask that delivers a given intent to a given PeriodicReceiver.
 */
public class PeriodicReceiverTask extends TimerTask {
    final PeriodicReceiver receiver;
    final Intent intent;

    public PeriodicReceiverTask(PeriodicReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        // Calls onReceive directly on the Timer's thread with the application context, without a
        // system broadcast.
        receiver.onReceive(DataCollectionApp.context, intent);
    }
}
