/*
 * Supplies the time columns of a record. getColumns lists the AggregateField columns and valueFor
 * maps each one to its value for ColumnResult. The static methods hand the same column list to
 * DatabaseUtil for table creation and upgrades.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * The time part of every composite record: when the readings were taken.
 */
public class AggregateMeasurement extends ColumnResult {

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
                // The zone is read when the value is requested, not when the timestamp was taken,
                // so it is the device's default zone at write time.
                return java.util.TimeZone.getDefault().getID();
            default:
                // Unreachable for the two current fields; a null field makes the switch throw
                // NullPointerException.
                return null;
        }
    }

    @Override
    final ColumnDefinition[] getColumns() {
        return AggregateField.values();
    }

    @Override
    final Object valueFor(ColumnDefinition column) {
        // A column that is not an AggregateField throws ClassCastException here.
        return getFieldValue((AggregateField) column);
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, AggregateField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(AggregateField.values(), config);
    }
}
