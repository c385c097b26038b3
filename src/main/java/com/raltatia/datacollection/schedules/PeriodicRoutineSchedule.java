/*
 * Holds a periodic routine's name, first delay and interval, from which scheduleRoutine picks a
 * timer or an alarm; routineName always equals the inherited name.
 */
package com.raltatia.datacollection.schedules;

/**
 * The timer or alarm of a periodic routine.
 */
public class PeriodicRoutineSchedule extends RoutineSchedule {
    public final String routineName;
    public final long delay;
    public final long intervalMillis;

    public PeriodicRoutineSchedule(String routineName, long delay, long period) {
        super(routineName);
        this.routineName = routineName;
        this.delay = delay;
        this.intervalMillis = period;
    }
}
