package com.raltatia.datacollection.measurements.registry;

import com.raltatia.datacollection.measurements.MeasurementSpec;
import com.raltatia.datacollection.schedules.monitors.PhoneStateReceiver;

/**
 * The continuous monitors that listener measurements need.
 */
public class Specs {

    private static final MeasurementSpec callParametersSpec = new MeasurementSpec() {
        @Override
        public void start() {
            PhoneStateReceiver.getInstance().startMonitoring();
        }

        @Override
        public void stop() {
            PhoneStateReceiver.getInstance().stopMonitoring();
        }
    };

    /**
     * Watches the phone state, which fills the call direction and disconnect cause of
     * CallParameters.
     */
    public static MeasurementSpec getCallParametersSpec() {
        return callParametersSpec;
    }
}
