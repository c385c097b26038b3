/*
 * A sensor measurement for the ambient temperature sensor. Its ValueAccuracyCollector writes each
 * reading into the two TemperatureField columns, and the same enum supplies the column names,
 * types and version that ThermalMeasurement puts into the schema.
 */
package com.raltatia.datacollection.measurements.cell;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.storage.ColumnDefinition;

/**
 * Reads the ambient temperature sensor (degrees Celsius).
 */
public class TemperatureMeasurement extends SensorMeasurement {

    public TemperatureMeasurement() {
        // TEMPERATURE takes the sensor value as a float and TEMPERATURE_ACC its accuracy as an
        // integer, matching the types declared in the enum below.
        super(new ValueAccuracyCollector(TemperatureField.TEMPERATURE, TemperatureField.TEMPERATURE_ACC));
    }

    public enum TemperatureField implements ColumnDefinition {
        TEMPERATURE(Float.class),
        TEMPERATURE_ACC(Integer.class);

        final Class valueType;

        TemperatureField(Class valueType) {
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
        // The ambient temperature sensor type is handed to the SensorMeasurement base through this
        // method.
        return Sensor.TYPE_AMBIENT_TEMPERATURE;
    }

    @Override
    public int getType() {
        return 1000;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.TEMPERATURE;
    }
}
