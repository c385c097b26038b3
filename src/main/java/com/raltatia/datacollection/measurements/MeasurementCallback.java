/*
 * A callback interface whose single method, onComplete, takes no arguments.
 */
package com.raltatia.datacollection.measurements;

public interface MeasurementCallback {
    void onComplete();
}
