/*
 * Declares the network generation and radio technology columns and builds their create and upgrade
 * SQL from the enum through DatabaseUtil; no reading is held here.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * Columns of the network generation and radio technology of the serving network, written by ServiceStateMeasurement.
 */
public class NetworkTypeMeasurement {

    /**
     * Both columns hold strings, and each constant's name is its column name, so renaming a
     * constant renames the column.
     */
    public enum NetworkTypeField implements ColumnDefinition {
        NETWORK_GENERATION(String.class),
        RADIO_TECHNOLOGY(String.class);

        final Class valueType;

        NetworkTypeField(Class valueType) {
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

    /**
     * Passes both versions, the table name and every constant to DatabaseUtil, which builds the
     * statement list.
     */
    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, NetworkTypeField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(NetworkTypeField.values(), config);
    }
}
