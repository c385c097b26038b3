package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.measurements.cell.WifiController;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.schedules.Monitor;

/**
 * A monitor for when wifi is on. Updates the wifi controller and forwards the `WIFI_ON` event.
 *
 * The monitor shares its receiver with `WifiOffMonitor`; starting this monitor starts the 
 * receiver and stopping it stops the receiver.
 */
public class WifiOnMonitor implements Monitor {

    /**
     * Sets the controller state first, so routines handling WIFI_ON see wifi as on.
     */
    protected static void onWifiOn() {
        WifiController.getInstance().setWifiOn(true);
        RoutineService.forwardEvent(EventScheduler.RoutineEvent.WIFI_ON);
    }

    /**
     * Begin listening for `WIFI_ON` events.
     *
     * @see WifiChangeReceiver
     */
    @Override
    public final void startMonitoring() {
        WifiChangeReceiver.getInstance().startMonitoring();
    }

    /**
     * Stop listening for `WIFI_ON` events.
     *
     * @see WifiChangeReceiver
     */
    @Override
    public final void stopMonitoring() {
        // The receiver is shared, so stopping here also stops WIFI_OFF delivery.
        WifiChangeReceiver.getInstance().stopMonitoring();
    }
    /**
     * An implementation of the "holder class" pattern for lazy loading
     */
    private static final class InstanceHolder {
        private static final WifiOnMonitor instance = new WifiOnMonitor();
    }
    private WifiOnMonitor() {
    }

    public static WifiOnMonitor getInstance() {
        return InstanceHolder.instance;
    }
}
