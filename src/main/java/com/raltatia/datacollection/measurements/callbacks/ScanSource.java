package com.raltatia.datacollection.measurements.callbacks;

/**
 * A measurement kind that yields many rows (a scan) instead of one result.
 */
public interface ScanSource extends MeasurementKind {
}
