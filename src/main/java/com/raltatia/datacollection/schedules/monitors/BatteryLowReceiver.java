/*
 * Singleton receiver that turns each intent it is given into a BATTERY_LOW routine event for
 * RoutineService. Starting and stopping the monitor switches the receiver on and off through
 * ReceiverToggler, and the base-class guard stops repeated calls from toggling it twice.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.MonitorRegistrable;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;
import com.raltatia.datacollection.storage.ReceiverToggler;

public class BatteryLowReceiver extends BaseMonitorReceiver implements Monitor, MonitorRegistrable {

    private static final class BatteryLowReceiverHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call, and class
         * initialisation makes that creation thread-safe.
         */
        private static final BatteryLowReceiver INSTANCE = new BatteryLowReceiver();
    }

    public static BatteryLowReceiver getInstance() {
        return BatteryLowReceiverHolder.INSTANCE;
    }

    @Override
    protected final void onIntentReceived(Intent intent) {
        // The intent's contents are not read; any intent routed here counts as the event.
        RoutineService.forwardEvent(RoutineEvent.BATTERY_LOW);
    }

    @Override
    protected final void onStartMonitoring() {
        ReceiverToggler.enableReceiver(this);
    }

    @Override
    protected final void onStopMonitoring() {
        ReceiverToggler.disableReceiver(this);
    }
}
