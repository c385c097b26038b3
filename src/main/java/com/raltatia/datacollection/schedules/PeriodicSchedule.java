/*
 * Describes repeated firing tied to an event: after the inherited delay, then every period. name
 * is a mutable field the constructor leaves null, and only toString reads it here.
 */
package com.raltatia.datacollection.schedules;

/**
 * Fires after the delay, then every period.
 */
public class PeriodicSchedule extends DelayedSchedule {
    public String name;
    public final long period;

    public PeriodicSchedule(EventScheduler.RoutineEvent event, long delay, long period) {
        super(event, delay);
        this.period = period;
    }

    @Override
    public String toString() {
        return "PeriodicSchedule{name=" + name + ", event=" + event + ", delay=" + delay + ", period=" + period
                + ", waitingEvents=" + waitingEvents + "}";
    }
}
