package com.raltatia.datacollection.schedules;

/**
 * Marks a monitor whose receiver is declared in the manifest and switched on or off at runtime.
 */
public interface MonitorRegistrable {
}
