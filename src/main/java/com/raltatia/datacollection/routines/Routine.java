/*
 * Holds one routine's settings: a name, a measurement, the schedule that starts it, the
 * interrupters attached to it, and whether its results are saved. Instances come only from
 * RoutineBuilder, whose build() copies the routine name into periodic and one-shot schedules and
 * rejects a missing measurement or schedule. Equality and hashing look at the name and save flag
 * alone, so two routines with the same name and save flag are equal whatever their schedules or
 * measurements.
 */
package com.raltatia.datacollection.routines;

import com.raltatia.datacollection.interrupters.Interrupter;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.callbacks.MeasurementKind;
import com.raltatia.datacollection.schedules.OneShotSchedule;
import com.raltatia.datacollection.schedules.PeriodicSchedule;
import com.raltatia.datacollection.schedules.Schedule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An object to hold the routine configuration
 */
public class Routine implements Serializable {

    final Schedule schedule;
    /**
     * This is the same list object the builder filled, not a copy, so interrupters added to the
     * builder after build() also appear here.
     */
    List<Interrupter> interrupters;

    public final String name;
    private final MeasurementKind measurement;

    final boolean save;

    private Routine(RoutineBuilder routineBuilder) {
        this.name = routineBuilder.name;
        this.measurement = routineBuilder.measurement;
        this.schedule = routineBuilder.schedule;
        this.interrupters = routineBuilder.interrupters;
        this.save = routineBuilder.save;
    }

    public static RoutineBuilder builder() {
        return new RoutineBuilder();
    }

    /**
     * A MeasurementLauncher.MeasurementType is unwrapped to the kind it carries; any other kind is
     * returned as stored.
     */
    public final MeasurementKind getMeasurement() {
        if (this.measurement instanceof MeasurementLauncher.MeasurementType) {
            return ((MeasurementLauncher.MeasurementType) this.measurement).getMeasurement();
        }
        return measurement;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Routine other = (Routine) obj;
        return save == other.save && !(name != null ? !name.equals(other.name) : other.name != null);
    }

    @Override
    public int hashCode() {
        // Example: with save true and a null name, the result is 31 * 1 + 0 = 31.
        int result = (save ? 1 : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Routine{" +
                "save=" + save +
                ", name='" + name +
                ", measurement=" + measurement +
                ", schedule=" + schedule +
                ", interrupters=" + interrupters +
                '}';
    }

    public static class RoutineBuilder {

        private String name;
        private MeasurementKind measurement;
        private Schedule schedule;
        private final List<Interrupter> interrupters = new ArrayList<>();
        private boolean save;

        public RoutineBuilder() {
            // Routines are saved unless disableSave() is called.
            save = true;
        }

        public RoutineBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public RoutineBuilder disableSave() {
            save = false;
            return this;
        }

        public RoutineBuilder setMeasurementAndSchedule(MeasurementKind measurement, Schedule schedule) {
            this.measurement = measurement;
            this.schedule = schedule;
            return this;
        }

        public RoutineBuilder addInterrupter(Interrupter interruption) {
            this.interrupters.add(interruption);
            return this;
        }

        public Routine build() {

            // The name is written into the schedule before the null check below, so the schedule
            // is renamed even when build() then throws.
            if (schedule instanceof PeriodicSchedule)
                ((PeriodicSchedule) schedule).name = this.name;

            if (schedule instanceof OneShotSchedule)
                ((OneShotSchedule) schedule).name = this.name;

            // A routine without a measurement or a schedule fails here with a
            // NullPointerException.
            if (measurement == null || schedule == null)
                throw new NullPointerException();
            return new Routine(this);
        }
    }
}
