/*
 * Wraps a DataTransferStatusProvider as a measurement result. start creates a fresh provider for
 * each run, and getResult notifies listeners and hands that provider back.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;

/**
 * A check that provides the intensive data transfer status.
 */
public class IntensiveDataTransferCheck extends ListenerSupport implements Measurer {

    private DataTransferStatusProvider provider;

    public IntensiveDataTransferCheck() {}

    /**
     * Before the first start call the field is still null, so listeners are notified and null is
     * returned.
     */
    @Override
    public final Measurement getResult() {
        notifyListeners();
        return provider;
    }

    @Override
    public void start(MeasurementTask instruction) {
        new StringBuilder("perform() called with: instruction = [").append(instruction).append("]");
        provider = new DataTransferStatusProvider();
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final MeasurementType getMeasurementType() {
        return MeasurementType.CHECK_INTENSIVE_DATA_TRANSFER;
    }
}
