/*
 * Contract for a measurement kind that exposes its collected result and can be stopped for a given
 * task.
 */
package com.raltatia.datacollection.measurements.callbacks;

import com.raltatia.datacollection.measurements.MeasurementTask;

public interface CompletionListener extends MeasurementKind {
    Measurement getResult();

    void stop(MeasurementTask task);
}
