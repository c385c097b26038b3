package com.raltatia.datacollection.schedules;

import java.util.ArrayList;
import java.util.List;

/**
 * A schedule that also waits for the given events to hold before the measurement runs.
 */
public abstract class EventTriggeredSchedule extends Schedule {
    public final List<EventScheduler.RoutineEvent> waitingEvents = new ArrayList<>();

    public EventTriggeredSchedule addEvent(EventScheduler.RoutineEvent event) {
        waitingEvents.add(event);
        return this;
    }
}
