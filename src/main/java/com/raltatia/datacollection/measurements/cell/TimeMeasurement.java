/*
 * A measurer that only stamps a time. start builds the reading, and getResult notifies the
 * listeners and then returns it. The reading stays null until start has run.
 */
package com.raltatia.datacollection.measurements.cell;


import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;

/**
 * Stamps the reading: the task's timestamp when it has one, else the time it starts.
 */
public class TimeMeasurement extends ListenerSupport implements Measurer {

    private AggregateMeasurement reading;

    @Override
    public void start(MeasurementTask task) {
        // A null task, or a timestamp of 0 or less, falls back to the clock. For example, a task
        // timestamp of 5000 gives a reading of 5000.
        reading = new AggregateMeasurement(task != null && task.timestamp > 0 ? task.timestamp : System.currentTimeMillis());
    }

    @Override
    public final Measurement getResult() {
        notifyListeners();
        return reading;
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.TIME;
    }
}
