package com.raltatia.datacollection.measurements.cell;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.storage.ColumnDefinition;

/**
 * Tells whether the step detector saw a step while the measurement ran.
 */
public class StepOccurredMeasurement extends SensorMeasurement {

    public StepOccurredMeasurement() {
        super(new Reading());
    }


    static class Reading extends SensorCollector {
        @Override
        final Object valueFor(ColumnDefinition column) {
            return value != null;
        }

        @Override
        final ColumnDefinition[] getColumns() {
            return new ColumnDefinition[]{DeviceSettingsMeasurement.DeviceSettingsField.STEP_OCCURRED};
        }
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
