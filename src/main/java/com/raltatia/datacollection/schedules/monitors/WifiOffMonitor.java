package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.measurements.cell.WifiController;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.MonitorRegistrable;

/**
 * A monitor for when wifi is off. A mirror of `WifiOnMonitor`, where we're listening for when we 
 * become disconnected, as opposed to listening for when we become connected. The `WifiOffMonitor` 
 * shares the same `WifiChangeReceiver` instance as the `WifiOnMonitor`; starting this monitor 
 * starts the receiver and stopping it stops the receiver.
 */
public class WifiOffMonitor implements Monitor, MonitorRegistrable {

    /**
     * Updates the controller state before forwarding, so routines handling WIFI_OFF see wifi as
     * off.
     */
    protected static void onWifiOff() {
        WifiController.getInstance().setWifiOn(false);
        RoutineService.forwardEvent(EventScheduler.RoutineEvent.WIFI_OFF);
    }

    @Override
    public final void startMonitoring() {
        WifiChangeReceiver.getInstance().startMonitoring();
    }

    @Override
    public final void stopMonitoring() {
        // The receiver is shared, so this also stops delivery for the other wifi monitors.
        WifiChangeReceiver.getInstance().stopMonitoring();
    }
    /**
     * An implementation of the "holder class" pattern for lazy loading
     */
    private static final class InstanceHolder {
        private static final WifiOffMonitor instance = new WifiOffMonitor();
    }
    private WifiOffMonitor() {
    }

    public static WifiOffMonitor getInstance() {
        return InstanceHolder.instance;
    }
}
