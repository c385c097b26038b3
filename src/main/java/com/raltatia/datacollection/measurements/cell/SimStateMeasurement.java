/*
 * Defines the two SIM columns, SIM_STATE as an integer and SIM_COUNTRY_ISO as a string, and turns
 * them into schema text through DatabaseUtil. getColumnDefinitions gives the column list for a new
 * table, and getUpgradeStatements gives the alter statements for a table moving between two
 * versions.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * Columns of the SIM state and SIM country, written by ServiceStateMeasurement.
 */
public class SimStateMeasurement {

    public enum SimStateField implements ColumnDefinition {
        SIM_STATE(Integer.class),
        SIM_COUNTRY_ISO(String.class);

        final Class valueType;

        SimStateField(Class valueType) {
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
        // Hands every SimStateField, in declaration order, to DatabaseUtil with both versions, the
        // table name and the config, and returns its statements unchanged.
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, SimStateField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(SimStateField.values(), config);
    }
}
