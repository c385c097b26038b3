package com.raltatia.datacollection.measurements.cell;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.ResultProvider;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * The time part of every composite record: when the readings were taken.
 */
public class AggregateMeasurement implements Measurement, ResultProvider {

    public final long timestamp;

    public AggregateMeasurement(long timestamp) {
        this.timestamp = timestamp;
    }

    public enum AggregateField implements ColumnDefinition {
        TIME(Long.class),
        TIME_ZONE(String.class);

        final Class valueType;

        AggregateField(Class valueType) {
            this.valueType = valueType;
        }

        @Override
        public final String getColumnName() {
            return name();
        }

        @Override
        public final Class getColumnType() {
            return valueType;
        }

        @Override
        public final int getVersion() {
            return 3000000;
        }
    }

    Object getFieldValue(AggregateField field) {
        switch (field) {
            case TIME:
                return timestamp;
            case TIME_ZONE:
                return java.util.TimeZone.getDefault().getID();
            default:
                return null;
        }
    }

    @Override
    public final ContentValues toContentValues(ContentValues values) {
        for (AggregateField field : AggregateField.values()) {
            DatabaseUtil.putValue(values, field.getColumnName(), getFieldValue(field));
        }
        return values;
    }

    @Override
    public final ContentValues toContentValues(ContentValues values, MeasurementLauncher.TestMarker marker) {
        for (AggregateField field : AggregateField.values()) {
            DatabaseUtil.putValue(values, field.getColumnName() + marker.marker, getFieldValue(field));
        }
        return values;
    }

    @Override
    public final EventScheduler.RoutineEvent getRoutineEvent() {
        return EventScheduler.RoutineEvent.EMPTY;
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, AggregateField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(AggregateField.values(), config);
    }
}
