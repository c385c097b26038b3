/*
 * Exposes the shared CallParameters object as a measurement result. start only fetches the
 * singleton, so getResult returns whatever values other code has put into that object at the
 * moment it is called. getSpecs advertises a single spec from the registry.
 */
package com.raltatia.datacollection.measurements.cell;

import java.util.HashSet;
import java.util.Set;

import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.ListenerMeasurement;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.measurements.MeasurementSpec;
import com.raltatia.datacollection.measurements.registry.Specs;

public class CallParametersMeasurement extends ListenerSupport implements ListenerMeasurement, Measurer {

    private CallParameters parameters;

    @Override
    public void start(MeasurementTask instruction) {
        //Shared instance of the call parameters.
        parameters = CallParameters.getInstance();
    }

    @Override
    public final Measurement getResult() {
        notifyListeners();
        return parameters;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.CALL_PARAMETERS;
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final Set<MeasurementSpec> getSpecs() {
        // A new one-element set is built on each call, so a caller that changes it does not affect
        // later calls.
        Set<MeasurementSpec> set = new HashSet<>();
        set.add(Specs.getCallParametersSpec());
        return set;
    }
}
