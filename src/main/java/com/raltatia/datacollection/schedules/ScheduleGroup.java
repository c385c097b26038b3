/*
 * Collects routine events through a builder into a group schedule. The group keeps the builder's
 * own list rather than a copy, so adding to the builder after build also changes the group, and
 * groups from repeated build calls share one list. Duplicates and nulls are kept.
 */
package com.raltatia.datacollection.schedules;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the measurement each time one of the events happens.
 */
public class ScheduleGroup extends Schedule {
    public final List<EventScheduler.RoutineEvent> events;

    private ScheduleGroup(List<EventScheduler.RoutineEvent> events) {
        this.events = events;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "ScheduleGroup{events=" + events + "}";
    }

    public static class Builder {
        private final List<EventScheduler.RoutineEvent> events = new ArrayList<>();

        public Builder addEvent(EventScheduler.RoutineEvent event) {
            events.add(event);
            return this;
        }

        public ScheduleGroup build() {
            return new ScheduleGroup(events);
        }
    }
}
