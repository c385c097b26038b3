/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package com.raltatia.datacollection.measurements.speedtest;

public interface SpeedResultMarker {
}
