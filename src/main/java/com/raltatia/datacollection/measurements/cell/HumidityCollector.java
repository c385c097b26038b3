/*
 * Exposes two humidity columns, a float reading and an integer accuracy, to the sensor collector
 * base class. The static helpers build table and upgrade SQL from the HumidityMetric constants.
 * getColumns returns those same constants, so valueFor is asked for each column in declaration
 * order.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * Captures humidity metrics.
 *
 * @see #valueFor(com.raltatia.datacollection.storage.ColumnDefinition)
 */
public class HumidityCollector extends SensorCollector {

    public static List<String> createTableStatements(int oldVersion, int newVersion, String tableName, DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildAlterStatements(oldVersion, newVersion, tableName, HumidityMetric.values(), config);
    }

    public static String createColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(HumidityMetric.values(), config);
    }

    public enum HumidityMetric implements ColumnDefinition {
        HUMIDITY(Float.class),
        HUMIDITY_ACC(Integer.class);

        final Class valueClass;
        final int minVersion;

        HumidityMetric(Class valueClass) {
            this.valueClass = valueClass;
            this.minVersion = 3000000;
        }

        @Override
        public final int getVersion() {
            return minVersion;
        }

        @Override
        public final String getColumnName() {
            return name();
        }

        @Override
        public final Class getColumnType() {
            return valueClass;
        }

    }

    /**
     * The column is cast to HumidityMetric, so a column from another enum throws
     * ClassCastException and null throws NullPointerException. A constant added without a case
     * here yields null.
     */
    @Override
    final Object valueFor(ColumnDefinition value) {
        Object val = null;
        switch ((HumidityMetric) value) {
            case HUMIDITY:
                val = this.value;
                break;
            case HUMIDITY_ACC:
                val = accuracy;
                break;
        }
        return val;
    }

    @Override
    final ColumnDefinition[] getColumns() {
        return HumidityMetric.values();
    }
}
