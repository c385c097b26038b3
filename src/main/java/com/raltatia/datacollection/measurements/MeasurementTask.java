package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.callbacks.MeasurementKind;
import com.raltatia.datacollection.measurements.speedtest.SpeedResultMarker;

/**
 * A MeasurementTask describes a measurement which is to be done.
 */
public class MeasurementTask {

    /**
     * Name of measurement.
     */
    public String name;

    /**
     * The type of measurement.
     */
    public MeasurementKind type;

    /**
     * Whether or not this is enabled
     */
    public boolean enabled = true;

    /**
     * Timestamp, -1 when not set.
     */
    public long timestamp = -1L;

    /**
     * Whether or not the MeasurementTask is designated as starting or ending
     * a higher measurement.
     */
    boolean hasState;

    /**
     * Whether the task marks the start or the end of a higher measurement.
     */
    MeasurementLauncher.TestMarker state;

    /**
     * Marker for speed test results.
     */
    SpeedResultMarker source;

    /**
     * One main constructor
     *
     * @param name    name of {@link MeasurementTask}
     * @param type    name of a {@link MeasurementLauncher.MeasurementType}
     * @param active  whether or not measurement is to be taken
     * @param stateStr {@link #state}
     */
    public MeasurementTask(String name, String type, String stateStr, boolean active) {
        // valueOf throws IllegalArgumentException for a name that is not a MeasurementType
        // constant.
        init(name, MeasurementLauncher.MeasurementType.valueOf(type).getMeasurement(),
                stateStr, active);
    }

    /**
     * Constructor w/ enum
     *
     * @param name    {@link #name}
     * @param t The {@link MeasurementKind} which {@link #type} is set to
     * @param extras   annotations on {@link #state}
     * @param active {@link #enabled}
     */
    public MeasurementTask(String name, MeasurementKind t,
            String extras, boolean active) {
        init(name, t, extras, active);
    }

    /**
     * @param unit {@link MeasurementTask} is constructed from here
     */
    public MeasurementTask(MeasurementTask unit) {
        // All fields, type included, are copied from unit.
        name = unit.name;
        type = unit.type;
        hasState = unit.hasState;
        enabled = unit.enabled;
        timestamp = unit.timestamp;
        state = unit.state;
        source = unit.source;
    }

    /**
     * Private init method for constructor usage.
     */
    private void init(String name, MeasurementKind type,
            String stateStr, boolean active) {
        // Null or "" means the task has no marker; "1" means START and any other value means END.
        if (stateStr != null && !stateStr.equals("")) {
            this.hasState = true;
            this.state = stateStr.equals("1") ? MeasurementLauncher.TestMarker.START
                    : MeasurementLauncher.TestMarker.END;
        }
        this.name = name;
        this.type = type;
        this.enabled = active;
    }

    /**
     * Getter {@link #emptyInstance}
     */
    public static MeasurementTask getEmpty() {
        // Lazy creation has no lock, so concurrent first calls may each build an instance.
        if (emptyInstance == null) {
            emptyInstance = new MeasurementTask("empty", MeasurementLauncher.MeasurementType.EMPTY,
                    "", false);
        }
        return emptyInstance;
    }

    // singleton implementation
    private static MeasurementTask emptyInstance;
}
