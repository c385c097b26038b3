/*
 * Reads one proximity value through SensorMeasurement and stores it in a single column that
 * belongs to DeviceSettingsField.
 */
package com.raltatia.datacollection.measurements.cell;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.storage.ColumnDefinition;

/**
 * Reads the proximity sensor (cm).
 */
public class ProximityMeasurement extends SensorMeasurement {

    public ProximityMeasurement() {
        super(new Reading());
    }


    /**
     * Writes only the sensor's value; the accuracy that SensorMeasurement also collects has no
     * column here.
     */
    static class Reading extends SensorCollector {
        @Override
        final Object valueFor(ColumnDefinition column) {
            // The cast holds for the one column getColumns returns, and any other
            // DeviceSettingsField yields null.
            switch ((DeviceSettingsMeasurement.DeviceSettingsField) column) {
                case PROXIMITY:
                    return value;
                default:
                    return null;
            }
        }

        @Override
        final ColumnDefinition[] getColumns() {
            return new ColumnDefinition[]{DeviceSettingsMeasurement.DeviceSettingsField.PROXIMITY};
        }
    }

    @Override
    final int getSampleCount() {
        // This is the type id of the sensor, looked up by SensorMeasurement in start and again in
        // getResult.
        return Sensor.TYPE_PROXIMITY;
    }

    @Override
    public int getType() {
        return 1000;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.PROXIMITY;
    }
}
