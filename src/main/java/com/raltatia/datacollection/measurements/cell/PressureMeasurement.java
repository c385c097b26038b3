/*
 * Reads one air pressure value through SensorMeasurement. SensorMeasurement registers for the
 * sensor this class names and fills the collector built here, and PressureField gives the two
 * stored columns.
 */
package com.raltatia.datacollection.measurements.cell;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.storage.ColumnDefinition;

/**
 * Reads the air pressure sensor (hPa).
 */
public class PressureMeasurement extends SensorMeasurement {

    public PressureMeasurement() {
        // The sensor value goes to the PRESSURE column and the sensor accuracy goes to
        // PRESSURE_ACC.
        super(new ValueAccuracyCollector(PressureField.PRESSURE, PressureField.PRESSURE_ACC));
    }

    public enum PressureField implements ColumnDefinition {
        PRESSURE(Float.class),
        PRESSURE_ACC(Integer.class);

        final Class valueType;

        PressureField(Class valueType) {
            this.valueType = valueType;
        }

        @Override
        public final String getColumnName() {
            return name();
        }

        @Override
        public final Class getColumnType() {
            return valueType;
        }

        @Override
        public final int getVersion() {
            return 3000000;
        }
    }

    @Override
    final int getSampleCount() {
        // This is passed to getDefaultSensor in both start and getResult. Pressure is a continuous
        // sensor, so start registers a regular listener rather than a trigger.
        return Sensor.TYPE_PRESSURE;
    }

    @Override
    public int getType() {
        return 1000;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.PRESSURE;
    }
}
