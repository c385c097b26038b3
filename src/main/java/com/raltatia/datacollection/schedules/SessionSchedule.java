/*
 * Wraps one event routine, supplied to the builder as an Interrupter, which must therefore be
 * assignable to EventRoutine. Calling addInterrupter again replaces the earlier one, and building
 * without one leaves routine null.
 */
package com.raltatia.datacollection.schedules;

import com.raltatia.datacollection.events.EventRoutine;
import com.raltatia.datacollection.interrupters.Interrupter;

/**
 * A session: started by the interrupter's event and ended by its follow-up events.
 */
public class SessionSchedule extends Schedule {
    public final EventRoutine routine;

    private SessionSchedule(EventRoutine routine) {
        this.routine = routine;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "SessionSchedule{routine=" + routine + "}";
    }

    public static class Builder {
        private EventRoutine routine;

        public Builder addInterrupter(Interrupter interrupter) {
            this.routine = interrupter;
            return this;
        }

        public SessionSchedule build() {
            return new SessionSchedule(routine);
        }
    }
}
