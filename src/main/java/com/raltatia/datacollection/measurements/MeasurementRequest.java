/*
 * A task subtype that carries a MeasurementConfig and optional extra payloads. The public
 * four-argument constructor chains through two private ones whose trailing char and byte arguments
 * are ignored and only tell the overloads apart. The task name is taken from config.name, so
 * config must not be null.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.config.MeasurementConfig;
import com.raltatia.datacollection.measurements.callbacks.MeasurementKind;

public class MeasurementRequest extends MeasurementTask {

    public MeasurementConfig config;

    /**
     * None of the constructors here sets this field.
     */
    com.raltatia.datacollection.config.MeasurementConfig sensorMeasurement;
    public Object extra;
    public int[] extraInts;

    /**
     * Only the MeasurementTask part is copied from in; config, sensorMeasurement, extra and
     * extraInts stay null.
     */
    public MeasurementRequest(MeasurementTask in) {
        super(in);
    }

    private MeasurementRequest(MeasurementKind type, boolean enabled, MeasurementConfig config) {
        super(config.name, type, null, enabled);
        this.config = config;
        this.extra = null;
        this.extraInts = null;
    }

    private MeasurementRequest(MeasurementKind type, boolean enabled, MeasurementConfig config, byte unused) {
        this(type, enabled, config);
    }

    public MeasurementRequest(MeasurementKind type, boolean enabled, MeasurementConfig config, char l) {
        this(type, enabled, config, (byte) 0);
    }
}
