/*
 * Defines the three stored columns for one app's name and its total received and sent bytes, and
 * turns them into schema text through DatabaseUtil. The class holds no reading of its own.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * Columns of the app that moved the most data during a data usage reading (UsageSnapshot).
 */
public class ProcessMeasurement {

    public enum ProcessField implements ColumnDefinition {
        DT_APP_0_NAME(String.class),
        DT_APP_0_TOT_RX_BYTES(Long.class),
        DT_APP_0_TOT_TX_BYTES(Long.class);

        final Class valueType;

        ProcessField(Class valueType) {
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
        // Hands every ProcessField value, with the old and new version, to DatabaseUtil and
        // returns its list unchanged.
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, ProcessField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        // Uses the same column set as the upgrade path, so a fresh table and an upgraded one are
        // built from one enum.
        return DatabaseUtil.buildColumnDefinitions(ProcessField.values(), config);
    }
}
