/*
 * Forwards the lacks-recent-location event only while this monitor is on, tracked by one
 * process-wide atomic flag. Starting or stopping flips that flag, and LocationFreshnessMonitor
 * stays active while either this monitor or RecentLocationMonitor is on.
 */
package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;

import java.util.concurrent.atomic.AtomicBoolean;

public class LacksRecentLocationMonitor implements Monitor {

    /**
     * Package-private so RecentLocationMonitor can read it when it decides whether
     * LocationFreshnessMonitor stays active.
     */
    static AtomicBoolean lacksLocation = new AtomicBoolean(false);

    private static final LacksRecentLocationMonitor instance = new LacksRecentLocationMonitor();

    private LacksRecentLocationMonitor() {}

    public static LacksRecentLocationMonitor getInstance() {
        return instance;
    }

    /**
     * Does nothing while monitoring is off, so callers may invoke it unconditionally.
     */
    public static void notifyLacksLocation() {
        if (lacksLocation.get()) {
            RoutineService.forwardEvent(RoutineEvent.LACKS_RECENT_LOCATION);
        }
    }

    @Override
    public final void startMonitoring() {
        // The compare-and-set makes a repeated start a no-op.
        if (lacksLocation.compareAndSet(false, true)) {
            LocationFreshnessMonitor.active = true;
        }
    }

    @Override
    public final void stopMonitoring() {
        if (lacksLocation.compareAndSet(true, false)) {
            // Freshness checking survives this stop only if RecentLocationMonitor still holds its
            // flag.
            LocationFreshnessMonitor.active = RecentLocationMonitor.hasLocation;
        }
    }
}
