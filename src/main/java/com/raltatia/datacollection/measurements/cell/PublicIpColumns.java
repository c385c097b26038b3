/*
 * Declares the single PUBLIC_IP text column and builds its schema strings through DatabaseUtil.
 * PublicIpMeasurement's reading writes its value to this column.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * Columns of the public IP reading (PublicIpMeasurement).
 */
public class PublicIpColumns {

    public enum PublicIpField implements ColumnDefinition {
        /**
         * The column name is the constant's name, so renaming the constant changes the stored
         * column.
         */
        PUBLIC_IP(String.class);

        final Class valueType;

        PublicIpField(Class valueType) {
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
        // Passes the one-element field array with both versions to DatabaseUtil and returns its
        // statements unchanged.
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, PublicIpField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        // Built from the same array as the upgrade path, so new and upgraded tables agree.
        return DatabaseUtil.buildColumnDefinitions(PublicIpField.values(), config);
    }
}
