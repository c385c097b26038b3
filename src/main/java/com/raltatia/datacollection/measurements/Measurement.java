package com.raltatia.datacollection.measurements;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.callbacks.ResultProvider;
import com.raltatia.datacollection.schedules.EventScheduler;

import java.util.HashMap;

/**
 * A generic Measurement object which can provide results to the SQL DB.
 */
public class Measurement
        implements com.raltatia.datacollection.measurements.callbacks.Measurement, ResultProvider {

    /**
     * Starts as an empty string, so toContentValues always writes a "name" column even if setName
     * is never called.
     */
    protected String name = "";

    /**
     * Keyed by component class, so each class holds at most one component.
     */
    protected HashMap<Class, com.raltatia.datacollection.measurements.callbacks.Measurement> components;

    public Measurement() {
        components = new HashMap<>();
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Get components which this Measurement contains.
     *
     * @param key The {@link HashMap} key-component
     * @return The value
     */
    public com.raltatia.datacollection.measurements.callbacks.Measurement getComponent(Class key) {
        return components.get(key);
    }

    /**
     * Construct a Measurement with a {@link MeasurementBuilder}.
     *
     * @param measurementBuilder The {@link MeasurementBuilder}
     */
    protected Measurement(MeasurementBuilder measurementBuilder) {
        this.name = measurementBuilder.name;
        // The builder's map is shared rather than copied, so later addComponent calls on that
        // builder change this Measurement.
        this.components = measurementBuilder.components;
    }

    /**
     * Adds elements to the {@link #components}.
     *
     * @param key   The {@link #components} key
     * @param value The component
     * @return The {@link #components} previous value or {@code null}
     */
    public final com.raltatia.datacollection.measurements.callbacks.Measurement putComponent(Class key,
            com.raltatia.datacollection.measurements.callbacks.Measurement value)  {
        return components.put(key, value);
    }

    /**
     * Builder pattern for a {@link Measurement}.
     */
    static class MeasurementBuilder {

        /**
         * The name of the {@link Measurement} to build
         */
        String name;

        /**
         * The components.
         */
        final HashMap<Class, com.raltatia.datacollection.measurements.callbacks.Measurement>
                components = new HashMap<>();

        /**
         * Adds a component {@link com.raltatia.datacollection.measurements.callbacks.Measurement} to the
         * {@link #components}
         *
         * @param c The component {@link com.raltatia.datacollection.measurements.callbacks.Measurement}
         * @return The builder object
         */
        final MeasurementBuilder addComponent(com.raltatia.datacollection.measurements.callbacks.Measurement c) {
            // Keyed by the runtime class: adding a second component of the same class replaces the
            // first. A null argument throws NullPointerException.
            this.components.put(c.getClass(), c);
            return this;
        }

        /**
         * Calls the constructor of Measurement.
         *
         * @return A {@link Measurement}
         */
        final Measurement build() {
            return new Measurement(this);
        }
    }

    /**
     * Builder pattern for a {@link Measurement}.
     *
     * @return A builder object.
     */
    public static MeasurementBuilder builder() {
        return new MeasurementBuilder();
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Extracts values.
     *
     * @param values The {@link ContentValues}
     * @return The newly added values
     */
    @Override
    public ContentValues toContentValues(ContentValues values) {
        // Components write after "name" into the same ContentValues, so a component key that
        // matches an earlier one overwrites it.
        values.put("name", this.name);
        for (com.raltatia.datacollection.measurements.callbacks.Measurement c : components.values()) {
            c.toContentValues(values);
        }
        return values;
    }

    /**
     * Puts the name and the values of all components for the given marker into
     * {@link ContentValues}. The keys correspond to the column names in the DB.
     *
     * @param values THe {@link ContentValues}
     * @param marker The {@link MeasurementLauncher.TestMarker}
     * @return The {@link ContentValues}
     */
    @Override
    public ContentValues toContentValues(ContentValues values,
            MeasurementLauncher.TestMarker marker) {
        values.put("name", this.name);
        // Every component must implement ResultProvider, or this cast throws ClassCastException.
        for (com.raltatia.datacollection.measurements.callbacks.Measurement c : components.values()) {
            ((ResultProvider) c).toContentValues(values, marker);
        }
        return values;
    }

    /**
     * Just returns EMPTY.
     *
     * @return {@link EventScheduler.RoutineEvent#EMPTY}
     */
    @Override
    public EventScheduler.RoutineEvent getRoutineEvent() {
        return EventScheduler.RoutineEvent.EMPTY;
    }
}
