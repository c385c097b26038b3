/*
 * Combines measurements into one flat row the way CompositeMeasurement does, but its parts come
 * from a builder-filled map keyed by class. ReportMeasurement builds one from an
 * ExtraInfoMeasurement recorder and the core measurement result and inserts the values into the
 * reports table. The schema helpers extend CompositeMeasurement's columns and migrations with
 * ExtraInfoMeasurement's.
 */
package com.raltatia.datacollection.measurements;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.cell.ExtraInfoMeasurement;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.ResultProvider;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.HashMap;
import java.util.List;

public class Report implements Measurement, ResultProvider {
    /**
     * Keyed by each measurement's concrete class, so adding two measurements of the same class
     * keeps only the last.
     */
    private final HashMap<Class, Measurement> measurements;
    private String name = "";

    Report(ReportBuilder builder) {
        // The field initializer is always replaced by the builder's name; if that was never set, a
        // null "name" is stored.
        this.name = builder.name;
        // The builder's map itself is used, not a copy, so adding to the builder afterwards also
        // changes this report.
        this.measurements = builder.measurements;
    }

    static class ReportBuilder {
        final HashMap<Class, Measurement> measurements = new HashMap<>();
        String name;

        /**
         * Returns the builder so additions can be chained.
         */
        final ReportBuilder add(Measurement measurement) {
            this.measurements.put(measurement.getClass(), measurement);
            return this;
        }
    }

    public static ReportBuilder builder() {
        return new ReportBuilder();
    }

    @Override
    public final EventScheduler.RoutineEvent getRoutineEvent() {
        return EventScheduler.RoutineEvent.EMPTY;
    }

    @Override
    public final ContentValues toContentValues(ContentValues values) {
        values.put("name", name);
        for (Measurement measurement : measurements.values()) {
            measurement.toContentValues(values);
        }

        return values;
    }

    @Override
    public final ContentValues toContentValues(ContentValues values,
                                               MeasurementLauncher.TestMarker marker) {
        // Same flow as the plain overload, with the marker handed to each part; every part must
        // implement ResultProvider or the cast throws.
        values.put("name", name);
        for (Measurement measurement : measurements.values()) {
            ((ResultProvider) measurement).toContentValues(values, marker);
        }

        return values;
    }

    public static List<String> getUpgradeStatements(int newVersion, int currentVersion,
                                                    String tableName, DatabaseUtil.DatabaseConfig
                                                            config) {
        // ExtraInfoMeasurement statements run after all composite statements.
        List<String> upgradeStatements = CompositeMeasurement.getUpgradeStatements(newVersion,
                currentVersion, tableName, config);
        upgradeStatements.addAll(ExtraInfoMeasurement.getUpgradeStatements(newVersion,
                currentVersion, tableName, config));
        return upgradeStatements;
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        // The ExtraInfoMeasurement columns come last, matching the order values are produced in.
        return CompositeMeasurement.getColumnDefinitions(config)
                + ","
                + ExtraInfoMeasurement.getColumnDefinitions(config);
    }
}
