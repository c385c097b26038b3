package com.raltatia.datacollection.measurements;

/**
 * A continuous monitor that a listener measurement needs; the routine engine starts and stops it.
 */
public interface MeasurementSpec {
    void start();

    void stop();
}
