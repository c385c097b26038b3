package com.raltatia.datacollection.measurements.cell;

/**
 * The battery reading of the core snapshot's battery level check: the same reading as
 * BatteryMeasurement.
 */
public class BatteryLevelMeasurement extends BatteryMeasurement {
}
