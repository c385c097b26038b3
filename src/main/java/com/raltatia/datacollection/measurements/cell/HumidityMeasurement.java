/*
 * Builds a sensor measurement around a new HumidityCollector and fixes its sample count, type code
 * and measurement type as constants.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.measurements.MeasurementLauncher.MeasurementType;

/**
 * Aggregates humidity metrics.
 * See {@link HumidityCollector} for available metrics.
 */
public class HumidityMeasurement extends SensorMeasurement {

    public HumidityMeasurement() {
        super(new HumidityCollector());
    }

    @Override
    final int getSampleCount() {
        return 12;
    }

    @Override
    public final int getType() {
        return 1000;
    }

    @Override
    public final MeasurementType getMeasurementType() {
        return MeasurementType.HUMIDITY;
    }

}
