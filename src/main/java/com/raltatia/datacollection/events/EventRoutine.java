/*
 * Pairs a trigger RoutineEvent with a list of follow-up events. The list starts empty and is
 * filled after construction, as Interrupter.fromEvent does with the opposite event.
 */
package com.raltatia.datacollection.events;

import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A trigger event and the follow-up events that lift it.
 */
public class EventRoutine implements Serializable {
    public final RoutineEvent event;
    public final List<RoutineEvent> dependentEvents = new ArrayList<>();

    public EventRoutine(RoutineEvent event) {
        this.event = event;
    }

    @Override
    public String toString() {
        return "EventRoutine{" + event + " until " + dependentEvents + "}";
    }
}
