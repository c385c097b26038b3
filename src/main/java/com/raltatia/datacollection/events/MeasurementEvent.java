package com.raltatia.datacollection.events;

import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.MeasurementKind;
import com.raltatia.datacollection.measurements.callbacks.TelephonyTracker;
import com.raltatia.datacollection.storage.AppUtils;

/**
 * A measurement task to start; running it starts the task's measurement, per SIM where the
 * measurement supports that.
 */
public class MeasurementEvent implements Runnable {
    public final MeasurementTask task;

    public MeasurementEvent(MeasurementTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        MeasurementKind type = task.type;
        if (AppUtils.isRoutineEligibleForJob(type)) {
            ((TelephonyTracker) type).setTelephonyManagers(task, null);
        } else {
            type.start(task);
        }
    }
}
