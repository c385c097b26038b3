/*
 * Light-level measurement that hands a new LightSensorSource to the SensorMeasurement constructor,
 * asks for five samples and reports type 1000 with measurement type LIGHT.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.measurements.MeasurementLauncher;

public class LightMeasurement extends SensorMeasurement
{
    public LightMeasurement() {
        super(new LightSensorSource());
    }

    @Override
    final int getSampleCount() {
        return 5;
    }

    @Override
    public final int getType() {
        return 1000;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.LIGHT;
    }
}
