package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;

/**
 * Reads a switch state: its monitors keep it, and the device is asked when they have not told it yet.
 */
public abstract class OnOffMeasurement extends ListenerSupport implements Measurer {

    abstract OnOffState getState();

    /**
     * Whether the device says the switch is on now.
     */
    abstract boolean readFromDevice();

    @Override
    public void start(MeasurementTask task) {
        OnOffState state = getState();
        if (state.get() == null) {
            state.set(readFromDevice());
        }
    }

    @Override
    public final Measurement getResult() {
        notifyListeners();
        return getState();
    }
}
