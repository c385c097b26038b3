/*
 * Meets the Measurer contract without measuring anything and reports the EMPTY measurement type.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;

/**
 * A check that performs no operation and returns no measurement.
 */

public class NoOpCheck extends ListenerSupport implements Measurer {

    /**
     * Listeners are notified on every call, even though the result is always null.
     */
    @Override
    public final Measurement getResult() {
        notifyListeners();
        return null;
    }

    /**
     * Does nothing, so any instruction, including null, is ignored.
     */
    @Override
    public void start(MeasurementTask instruction) {

    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final MeasurementType getMeasurementType() {
        return MeasurementType.EMPTY;
    }
}
