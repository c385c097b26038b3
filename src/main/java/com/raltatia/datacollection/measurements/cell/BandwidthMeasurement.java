/*
 * Defines only the two bandwidth columns, with no values of its own. The static methods pass those
 * columns to DatabaseUtil to build the column definitions and the upgrade statements of a table.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * Columns of the estimated bandwidth of the active network, written by WifiConnectedMeasurement.
 */
public class BandwidthMeasurement {

    /**
     * Each constant's name is its column name and Integer is its type, e.g. LINK_DOWNSTREAM_KBPS.
     */
    public enum BandwidthField implements ColumnDefinition {
        LINK_DOWNSTREAM_KBPS(Integer.class),
        LINK_UPSTREAM_KBPS(Integer.class);

        final Class valueType;

        BandwidthField(Class valueType) {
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
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, BandwidthField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(BandwidthField.values(), config);
    }
}
