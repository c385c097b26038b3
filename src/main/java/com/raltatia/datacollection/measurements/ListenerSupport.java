package com.raltatia.datacollection.measurements;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * With this implementation the {@link #listeners} can be iterated and
 * modified at the same time without any ConcurrentModificationExceptions.
 */
public abstract class ListenerSupport implements ListenerRegistry {

    /**
     * The registered callbacks; {@link CopyOnWriteArrayList}
     * has nice synchronization properties and works well for event
     * listening patterns.
     */
    private final CopyOnWriteArrayList<MeasurementCallback> listeners =
            new CopyOnWriteArrayList<>();

    /**
     * Notifies all {@link #listeners} of updates.
     */
    public void notifyListeners() {
        // Iterates a snapshot, so callbacks may add or remove listeners during notification
        // without affecting this pass.
        for (MeasurementCallback listener : this.listeners) {
            listener.onComplete();
        }
    }

    @Override
    public final void addListener2(MeasurementCallback listener) {
        // Null and duplicate callbacks are ignored, so each callback is notified at most once per
        // update.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @Override
    public final void removeListener2(MeasurementCallback listener) {
        // The contains check and remove are not atomic; a callback removed concurrently between
        // them is simply already gone.
        if (listener != null && this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }
}
