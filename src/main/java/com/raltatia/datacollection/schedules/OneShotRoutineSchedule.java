package com.raltatia.datacollection.schedules;

/**
 * The alarm of a one-shot routine.
 */
public class OneShotRoutineSchedule extends RoutineSchedule {
    public final long delay;

    public OneShotRoutineSchedule(String routineName, long delay) {
        super(routineName);
        this.delay = delay;
    }
}
