/*
 * Declares how a completion callback is attached to or detached from a measurement.
 */
package com.raltatia.datacollection.measurements;

public interface ListenerRegistry {

  void addListener2(MeasurementCallback measurementCallback);

  void removeListener2(MeasurementCallback measurementCallback);
}
