/*
 * Arms the significant motion sensor through SensorMeasurement and records the result into a
 * collector tied to the SIGNIFICANT_MOTION column.
 */
package com.raltatia.datacollection.measurements.cell;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementLauncher;

/**
 * Tells whether the significant motion sensor triggered while the measurement ran.
 */
public class SignificantMotionMeasurement extends SensorMeasurement {

    public SignificantMotionMeasurement() {
        super(new OccurredCollector(DeviceSettingsMeasurement.DeviceSettingsField.SIGNIFICANT_MOTION));
    }

    @Override
    final int getSampleCount() {
        // This sensor is one-shot, so SensorMeasurement arms it with requestTriggerSensor and
        // cancels it in getResult.
        return Sensor.TYPE_SIGNIFICANT_MOTION;
    }

    @Override
    public int getType() {
        return 1000;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.SIGNIFICANT_MOTION;
    }
}
