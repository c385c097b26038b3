/*
 * Pairs a start time with a duration computed as the current uptime minus the second constructor
 * argument.
 */
package com.raltatia.datacollection.measurements.video;

import android.os.SystemClock;

public class TimedMarker {
    long duration;
    long startTime;

    TimedMarker(long startTime, long duration) {
        this.startTime = startTime;
        this.duration = SystemClock.uptimeMillis() - duration;
    }
}
