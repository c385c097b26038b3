package com.raltatia.datacollection.schedules.timebased;

/**
 * A concrete implementation of TimeSource that returns the system time
 */
public class SystemTimeSource implements TimeSource {
    @Override
    public final long currentTime() {
        // Wall-clock milliseconds, which can jump when the user changes the system time.
        return System.currentTimeMillis();
    }
}
