/*
 * Monitor for the INTENSIVE_DATA_TRANSFER_OFF routine event that has no receiver of its own.
 * Starting and stopping it starts and stops the shared IntensiveDataTransferReceiver, which calls
 * notifyTransferOff when it sees the off action. That receiver's started guard means that starting
 * both this monitor and the On monitor registers it once.
 */
package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;

public class IntensiveDataTransferOffMonitor implements Monitor {

    protected static void notifyTransferOff() {
        // Static and protected so the receiver in this package can fire the event without holding
        // an instance.
        RoutineService.forwardEvent(RoutineEvent.INTENSIVE_DATA_TRANSFER_OFF);
    }

    private static final class IntensiveDataTransferOffMonitorHolder {
        private static final IntensiveDataTransferOffMonitor INSTANCE = new IntensiveDataTransferOffMonitor();
    }

    public static IntensiveDataTransferOffMonitor getInstance() {
        return IntensiveDataTransferOffMonitorHolder.INSTANCE;
    }

    private IntensiveDataTransferOffMonitor() {}

    @Override
    public final void startMonitoring() {
        IntensiveDataTransferReceiver.getInstance().startMonitoring();
    }

    @Override
    public final void stopMonitoring() {
        IntensiveDataTransferReceiver.getInstance().stopMonitoring();
    }
}
