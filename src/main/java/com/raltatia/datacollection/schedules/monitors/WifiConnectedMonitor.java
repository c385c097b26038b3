package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.MonitorRegistrable;

/**
 * A monitor for when wifi becomes connected. It shares the same `WifiChangeReceiver` instance 
 * as the other wifi monitors; starting this monitor starts the receiver and stopping it stops 
 * the receiver.
 */
public class WifiConnectedMonitor extends BaseMonitorReceiver implements Monitor, MonitorRegistrable {

    @Override
    protected final void onIntentReceived(Intent intent) {
        // Every intent delivered to this receiver is treated as a connect, with no check of the
        // intent's contents.
        RoutineService.forwardEvent(EventScheduler.RoutineEvent.WIFI_CONNECTED);
    }

    @Override
    protected final void onStartMonitoring() {
        // Stopping this monitor stops the shared receiver, which also affects the other wifi
        // monitors that share it.
        WifiChangeReceiver.getInstance().startMonitoring();
    }

    @Override
    protected final void onStopMonitoring() {
        WifiChangeReceiver.getInstance().stopMonitoring();
    }
    /**
     * An implementation of the "holder class" pattern for lazy loading
     */
    private static final class InstanceHolder {
        private static final WifiConnectedMonitor instance = new WifiConnectedMonitor();
    }
    private WifiConnectedMonitor() {
    }

    public static WifiConnectedMonitor getInstance() {
        return InstanceHolder.instance;
    }
}
