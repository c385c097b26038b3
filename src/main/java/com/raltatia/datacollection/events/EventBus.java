package com.raltatia.datacollection.events;

import com.raltatia.datacollection.tasks.TaskExecutor;

/**
 * Delivers posted events on the routine executor; a measurement event starts its measurement
 * there.
 */
public class EventBus {

    private static final EventBus instance = new EventBus();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return instance;
    }

    public void post(Object event) {
        if (event instanceof Runnable) {
            TaskExecutor.getInstance().execute((Runnable) event);
        }
    }
}
