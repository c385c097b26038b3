/*
 * A sensor measurement whose OccurredCollector writes the STEP_OCCURRED column of
 * DeviceSettingsMeasurement. The step detector sensor type reaches the SensorMeasurement base
 * through getSampleCount.
 */
package com.raltatia.datacollection.measurements.cell;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementLauncher;

/**
 * Tells whether the step detector saw a step while the measurement ran.
 */
public class StepOccurredMeasurement extends SensorMeasurement {

    public StepOccurredMeasurement() {
        // The collector, not this class, decides which column the reading lands in.
        super(new OccurredCollector(DeviceSettingsMeasurement.DeviceSettingsField.STEP_OCCURRED));
    }

    @Override
    final int getSampleCount() {
        return Sensor.TYPE_STEP_DETECTOR;
    }

    @Override
    public int getType() {
        return 1000;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.STEP_OCCURRED;
    }
}
