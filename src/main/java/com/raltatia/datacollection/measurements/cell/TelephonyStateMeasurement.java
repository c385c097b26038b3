/*
 * Defines two integer columns, PHONE_TYPE and PHONE_COUNT, and turns them into schema text through
 * DatabaseUtil. getColumnDefinitions gives the column list for a new table, and
 * getUpgradeStatements gives the alter statements for a table moving from oldVersion to
 * newVersion.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * Columns of the phone and SIM count of the device, written by ServiceStateMeasurement.
 */
public class TelephonyStateMeasurement {

    public enum TelephonyStateField implements ColumnDefinition {
        PHONE_TYPE(Integer.class),
        PHONE_COUNT(Integer.class);

        final Class valueType;

        TelephonyStateField(Class valueType) {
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

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        // Passes all TelephonyStateField values in declaration order, so the statements follow
        // PHONE_TYPE and then PHONE_COUNT.
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, TelephonyStateField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(TelephonyStateField.values(), config);
    }
}
