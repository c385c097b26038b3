package com.raltatia.datacollection.measurements.callbacks;

import java.util.List;

/**
 * Receives each new result, or a batch of them.
 */
public interface MeasurementListener {
    void onMeasurement(Measurement measurement);

    void onMeasurements(List<Measurement> measurements);
}
