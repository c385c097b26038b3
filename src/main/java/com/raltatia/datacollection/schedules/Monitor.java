package com.raltatia.datacollection.schedules;

/**
 * Watches for one kind of event while started.
 */
public interface Monitor {
    void startMonitoring();

    void stopMonitoring();
}
