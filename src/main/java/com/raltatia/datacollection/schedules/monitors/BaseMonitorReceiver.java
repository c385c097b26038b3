/*
 * Gives every intent-driven monitor one receive path and one start/stop guard. The platform calls
 * onReceive, which stores the application context in DataCollectionApp.context and then passes the
 * intent to the subclass's onIntentReceived. startMonitoring and stopMonitoring flip a
 * per-instance flag atomically. onStartMonitoring runs only on a false-to-true change and
 * onStopMonitoring only on a true-to-false change, so repeated starts, or a stop with no start
 * before it, do nothing.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.storage.IntentFormatter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for implementation of a monitor that relies on receiving some Intent.
 * Allows the monitor to disable receiving that intent if not needed anymore.
 */
public abstract class BaseMonitorReceiver extends BroadcastReceiver implements Monitor {

    /**
     * Each receiver object has its own guard, so different monitors are tracked separately even
     * when they share this base class.
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    protected abstract void onStartMonitoring( );
    protected abstract void onIntentReceived(Intent intent);
    protected abstract void onStopMonitoring( );

    @Override
    public void onReceive(Context context, Intent intent) {
        new StringBuilder("onReceive() called with: context = [").append(context).append("], intent = [")
                .append(IntentFormatter.describe(intent)).append("]");
        // Set before the subclass hook runs, so that hook and anything it calls can read the
        // static context.
        DataCollectionApp.context = context.getApplicationContext();
        onIntentReceived(intent);
    }

    @Override
    public final void startMonitoring() {
        new StringBuilder("startMonitoring() called From thread: ").append(Thread.currentThread().getId())
                .append(" isMainThread [").append(Looper.myLooper() == Looper.getMainLooper()).append("]");
        // compareAndSet means that concurrent start calls from several threads run
        // onStartMonitoring at most once per started period.
        if (started.compareAndSet(false, true)) {
            onStartMonitoring();
        }
    }

    @Override
    public final void stopMonitoring() {
        new StringBuilder("stopMonitoring() called From thread: ").append(Thread.currentThread().getId())
                .append(" isMainThread [").append(Looper.myLooper() == Looper.getMainLooper()).append("]");
        if (started.compareAndSet(true, false)) {
            onStopMonitoring();
        }
    }
}
