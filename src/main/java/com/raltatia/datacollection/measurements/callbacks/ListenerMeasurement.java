package com.raltatia.datacollection.measurements.callbacks;

import com.raltatia.datacollection.measurements.MeasurementSpec;

import java.util.Set;

/**
 * A measurement that needs continuous monitors running while its routine is active.
 */
public interface ListenerMeasurement extends MeasurementKind {
    Set<MeasurementSpec> getSpecs();
}
