package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.config.ConfigHolder;
import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Reads the device-wide traffic counters at start and again after the interval; the reading holds
 * both, so it gives the totals and the traffic of the interval.
 */
public class TotalDataUsageMeasurement extends ListenerSupport implements Measurer {

    private final int intervalMillis;
    private transient volatile DataTrafficMeasurement reading;

    public TotalDataUsageMeasurement() {
        this(ConfigHolder.getInstance().config.getSettings());
    }

    public TotalDataUsageMeasurement(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void start(MeasurementTask task) {
        final long[] start = DataTrafficMeasurement.readCounters();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                reading = new DataTrafficMeasurement(start, DataTrafficMeasurement.readCounters());
            }
        }, intervalMillis);
    }

    @Override
    public final Measurement getResult() {
        notifyListeners();
        return reading;
    }

    /**
     * A little longer than the interval, so the end counters are read when the result is asked.
     */
    @Override
    public final int getType() {
        return intervalMillis + 100;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.DATA_USAGE;
    }
}
