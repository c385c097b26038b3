/*
 * A measurement kind that also exposes its collected Measurement result.
 */
package com.raltatia.datacollection.measurements.callbacks;

public interface Measurer extends MeasurementKind {
    Measurement getResult();
}
