package com.raltatia.datacollection.interrupters;

import com.raltatia.datacollection.events.EventRoutine;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;

/**
 * An event that interrupts a routine (or starts a session) until its opposite event happens.
 */
public class Interrupter extends EventRoutine {

    private Interrupter(RoutineEvent event) {
        super(event);
    }

    public static Interrupter fromEvent(RoutineEvent event) {
        Interrupter interrupter = new Interrupter(event);
        RoutineEvent opposite = event.opposite();
        if (opposite != null) {
            interrupter.dependentEvents.add(opposite);
        }
        return interrupter;
    }
}
