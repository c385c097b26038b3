/*
 * Runs a one-off recent-location check on demand and sends the outcome to RecentLocationMonitor or
 * LacksRecentLocationMonitor. The package-visible active flag is set by this class and by those
 * two monitors. While the flag is false, dispatchLocationState does nothing.
 */
package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.cell.RecentLocationCheck;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;

public class LocationFreshnessMonitor implements Monitor {

    static boolean active = false;

    @Override
    public final void startMonitoring() {
        active = true;
    }

    @Override
    public final void stopMonitoring() {
        active = false;
    }

    public static void dispatchLocationState() {
        if (LocationFreshnessMonitor.active) {
            // The check is started with an empty task, and its result is read straight after start
            // returns.
            RecentLocationCheck recentLocationCheck = new RecentLocationCheck();
            recentLocationCheck.start(MeasurementTask.getEmpty());
            // Any routine event other than HAS_RECENT_LOCATION counts as lacking a recent
            // location.
            if (recentLocationCheck.getResult().getRoutineEvent() == RoutineEvent.HAS_RECENT_LOCATION) {
                RecentLocationMonitor.fireRecentLocation();
            } else {
                LacksRecentLocationMonitor.notifyLacksLocation();
            }
        }
    }
}
