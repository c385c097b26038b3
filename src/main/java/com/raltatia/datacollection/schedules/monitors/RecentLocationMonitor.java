/*
 * Forwards the has-recent-location event at most once per monitoring period. Starting sets
 * hasLocation and activates LocationFreshnessMonitor, so fireRecentLocation can forward the event
 * on its first call. Stopping clears both flags so a later period can fire again.
 */
package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;

public class RecentLocationMonitor implements Monitor {

    /**
     * Stays set once the event has been forwarded in the current period.
     */
    private static boolean triggered = false;

    static boolean hasLocation = false;

    /**
     * The JVM builds INSTANCE the first time getInstance loads this holder class.
     */
    private static final class RecentLocationMonitorHolder {
        private static final RecentLocationMonitor INSTANCE = new RecentLocationMonitor();
    }

    public static RecentLocationMonitor getInstance() {
        return RecentLocationMonitorHolder.INSTANCE;
    }

    private RecentLocationMonitor() {}

    public static void fireRecentLocation() {
        // Start, fire, fire forwards one event. After a stop and a new start, the next fire
        // forwards again.
        if (!triggered && hasLocation) {
            triggered = true;
            RoutineService.forwardEvent(RoutineEvent.HAS_RECENT_LOCATION);
        }
    }

    @Override
    public final void startMonitoring() {
        hasLocation = true;
        LocationFreshnessMonitor.active = true;
    }

    /**
     * Leaves the shared flag set while LacksRecentLocationMonitor still relies on it.
     */
    @Override
    public final void stopMonitoring() {
        hasLocation = false;
        // Resetting here lets the next monitoring period forward the event again.
        triggered = false;
        LocationFreshnessMonitor.active = LacksRecentLocationMonitor.lacksLocation.get();
    }
}
