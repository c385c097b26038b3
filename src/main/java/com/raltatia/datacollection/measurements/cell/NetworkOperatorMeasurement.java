/*
 * Declares the network country and SIM carrier id columns and builds their create and upgrade SQL
 * from the enum through DatabaseUtil; no reading is held here.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * Columns of the serving network country and carrier id, written by ServiceStateMeasurement.
 */
public class NetworkOperatorMeasurement {

    /**
     * Column names are the constant names and column types are the given classes, so renaming a
     * constant changes the stored column.
     */
    public enum NetworkOperatorField implements ColumnDefinition {
        NETWORK_COUNTRY_ISO(String.class),
        /**
         * The carrier id is an Integer column, so it is stored as a number rather than as a string
         * like the country code.
         */
        SIM_CARRIER_ID(Integer.class);

        final Class valueType;

        NetworkOperatorField(Class valueType) {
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
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, NetworkOperatorField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(NetworkOperatorField.values(), config);
    }
}
