/*
 * Serializable base contract for a measurement. A measurement is started with a task and reports
 * both an integer type code and a MeasurementLauncher type.
 */
package com.raltatia.datacollection.measurements.callbacks;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;

import java.io.Serializable;

public interface MeasurementKind extends Serializable {
    void start(MeasurementTask task);

    int getType();

    MeasurementLauncher.MeasurementType getMeasurementType();
}
