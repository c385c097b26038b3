package com.raltatia.datacollection.schedules.timebased;

/**
 * A source of the current time.
 */
public interface TimeSource {
    /**
     * Time in milliseconds, kept behind an interface so callers can supply another clock.
     */
    long currentTime();
}
