/*
 * Registers for one device sensor in start, collects the first event into a collector supplied by
 * the subclass, then unregisters and returns that collector from getResult if an event came.
 * One-shot sensors go through the trigger listener and the others through a regular listener at
 * normal delay. The volatile hasReading flag carries the result from the sensor callback to
 * getResult's caller.
 */
package com.raltatia.datacollection.measurements.cell;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;

/**
 * Reads one value of a device sensor into its collector. The reading is taken between start and
 * getResult (the measurement's timeout); without the sensor, or without an event in that time,
 * there is no result.
 */
public abstract class SensorMeasurement extends ListenerSupport implements Measurer {

    private final SensorCollector collector;
    private transient SensorManager sensorManager;
    private transient volatile boolean hasReading;

    private final transient SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Keeps only the first component of the event; an empty values array gives null.
            collector.value = event.values.length > 0 ? event.values[0] : null;
            collector.accuracy = (float) event.accuracy;
            // Set after the collector fields, so a reader that sees true through this volatile
            // write also sees those values.
            hasReading = true;
            // Stops listening after the first event, so later events cannot overwrite the reading.
            sensorManager.unregisterListener(this);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private final transient TriggerEventListener triggerListener = new TriggerEventListener() {
        @Override
        public void onTrigger(TriggerEvent event) {
            collector.value = event.values.length > 0 ? event.values[0] : null;
            // A trigger sensor disarms itself after firing, so no unregister is needed here.
            // Accuracy stays null on this path.
            hasReading = true;
        }
    };

    SensorMeasurement(SensorCollector collector) {
        this.collector = collector;
    }

    /**
     * The Sensor.TYPE_* id of the sensor to read.
     */
    abstract int getSampleCount();

    @Override
    public void start(MeasurementTask task) {
        // Clears the previous run, so a run without an event returns null rather than stale
        // values.
        hasReading = false;
        collector.value = null;
        collector.accuracy = null;
        sensorManager = (SensorManager) DataCollectionApp.context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(getSampleCount());
        if (sensor == null) {
            // When there is no sensor service or no sensor of this type, nothing is registered and
            // getResult returns null.
            return;
        }
        if (sensor.getReportingMode() == Sensor.REPORTING_MODE_ONE_SHOT) {
            sensorManager.requestTriggerSensor(triggerListener, sensor);
        } else {
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public final Measurement getResult() {
        if (sensorManager != null) {
            // This block is skipped when start never ran; otherwise it unregisters whether or not
            // the listener is still registered.
            sensorManager.unregisterListener(listener);
            Sensor sensor = sensorManager.getDefaultSensor(getSampleCount());
            if (sensor != null && sensor.getReportingMode() == Sensor.REPORTING_MODE_ONE_SHOT) {
                sensorManager.cancelTriggerSensor(triggerListener, sensor);
            }
        }
        notifyListeners();
        return hasReading ? collector : null;
    }
}
