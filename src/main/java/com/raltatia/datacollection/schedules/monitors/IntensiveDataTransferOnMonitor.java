/*
 * Monitor for the INTENSIVE_DATA_TRANSFER_ON routine event that has no receiver of its own.
 * Starting and stopping it starts and stops the shared IntensiveDataTransferReceiver, which calls
 * notifyTransferOn when it sees the on action. That receiver's started guard means that starting
 * both this monitor and the Off monitor registers it once.
 */
package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;

public class IntensiveDataTransferOnMonitor implements Monitor {

    private static final class IntensiveDataTransferOnMonitorHolder {
        private static final IntensiveDataTransferOnMonitor INSTANCE = new IntensiveDataTransferOnMonitor();
    }

    public static IntensiveDataTransferOnMonitor getInstance() {
        return IntensiveDataTransferOnMonitorHolder.INSTANCE;
    }

    private IntensiveDataTransferOnMonitor() {}

    protected static void notifyTransferOn() {
        // Static and protected so the receiver in this package can fire the event without holding
        // an instance.
        RoutineService.forwardEvent(RoutineEvent.INTENSIVE_DATA_TRANSFER_ON);
    }

    @Override
    public final void startMonitoring() {
        IntensiveDataTransferReceiver.getInstance().startMonitoring();
    }

    @Override
    public final void stopMonitoring() {
        IntensiveDataTransferReceiver.getInstance().stopMonitoring();
    }
}
