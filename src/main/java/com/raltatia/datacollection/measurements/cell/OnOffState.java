package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.storage.ColumnDefinition;

/**
 * A switch state, on or off or not told yet, as last told by its monitors. The one instance of each
 * subclass is also the reading of its measurement: one column, and the on or off event.
 */
public abstract class OnOffState extends ColumnResult {

    private final ColumnDefinition column;
    private final EventScheduler.RoutineEvent onEvent;
    private final EventScheduler.RoutineEvent offEvent;
    private volatile Boolean on;

    OnOffState(ColumnDefinition column, EventScheduler.RoutineEvent onEvent, EventScheduler.RoutineEvent offEvent) {
        this.column = column;
        this.onEvent = onEvent;
        this.offEvent = offEvent;
    }

    final void set(boolean on) {
        this.on = on;
    }

    final Boolean get() {
        return on;
    }

    @Override
    final ColumnDefinition[] getColumns() {
        return new ColumnDefinition[]{column};
    }

    @Override
    final Object valueFor(ColumnDefinition column) {
        return on;
    }

    @Override
    public final EventScheduler.RoutineEvent getRoutineEvent() {
        return on == null ? EventScheduler.RoutineEvent.EMPTY
                : on ? onEvent : offEvent;
    }
}
