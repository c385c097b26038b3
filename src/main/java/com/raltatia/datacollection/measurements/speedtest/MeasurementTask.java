package com.raltatia.datacollection.measurements.speedtest;

/**
 * An abstraction class to represent a measurement that can be performed. This class is extended
 * by the ping/download/upload tests.
 */
public abstract class MeasurementTask {
    /**
     * Shared by every notify call; set by the subclass's start2 before any callback fires,
     * otherwise the listener gets null.
     */
    protected SpeedTestResult result;
    /**
     * Package-private so the runner can attach itself when queueing the task; while it is null
     * every notify call does nothing.
     */
    MeasurementListener listener;

    /**
     * Reports the current result to the listener through onStart.
     */
    protected final void notifyStart() {
        if (this.listener != null) {
            this.listener.onStart(this.result);
        }
    }

    /**
     * Reports to the listener through onComplete.
     */
    protected final void notifyComplete() {
        if (this.listener != null) {
            this.listener.onComplete();
        }
    }

    /**
     * Reports to the listener through onFinish.
     */
    protected final void notifyFinish() {
        if (this.listener != null) {
            this.listener.onFinish();
        }
    }

    /**
     * Reports the current result to the listener through onUpdate.
     */
    protected final void notifyUpdate() {
        if (this.listener != null) {
            this.listener.onUpdate(this.result);
        }
    }

    /**
     * Starts the measurement, writing its results into the given result.
     */
    abstract void start2(SpeedTestResult speedResult);

    /**
     * Interface to represent a listener which we should send callbacks to for different events
     * such as Started, Complete, etc.
     */
    public interface MeasurementListener {
        void onStart(SpeedTestResult result);

        void onUpdate(SpeedTestResult result);

        void onComplete();

        void onFinish();
    }
}
