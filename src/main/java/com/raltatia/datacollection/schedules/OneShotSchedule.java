/*
 * Describes a single delayed firing tied to an event. name is a mutable field the constructor
 * leaves null, and only toString reads it here.
 */
package com.raltatia.datacollection.schedules;

/**
 * Fires once, after the delay.
 */
public class OneShotSchedule extends DelayedSchedule {
    public String name;

    public OneShotSchedule(EventScheduler.RoutineEvent event, long delay) {
        super(event, delay);
    }

    @Override
    public String toString() {
        return "OneShotSchedule{name=" + name + ", event=" + event + ", delay=" + delay
                + ", waitingEvents=" + waitingEvents + "}";
    }
}
