package com.raltatia.datacollection.schedules;

/**
 * A stored schedule: the name of the event to monitor, or of the routine to time.
 */
public class RoutineSchedule {
    public final String name;

    public RoutineSchedule(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + name + "}";
    }
}
