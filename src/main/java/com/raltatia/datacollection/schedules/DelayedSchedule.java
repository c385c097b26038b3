package com.raltatia.datacollection.schedules;

/**
 * A schedule started by an event, that fires after a delay.
 */
public abstract class DelayedSchedule extends EventTriggeredSchedule {
    public final EventScheduler.RoutineEvent event;
    public final long delay;

    DelayedSchedule(EventScheduler.RoutineEvent event, long delay) {
        this.event = event;
        this.delay = delay;
    }
}
