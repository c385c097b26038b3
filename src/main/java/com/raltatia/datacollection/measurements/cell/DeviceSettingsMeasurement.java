/*
 * Declares the significant motion, step and proximity columns and builds their create and upgrade
 * SQL from the enum through DatabaseUtil.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * Columns of the motion and proximity sensor readings.
 */
public class DeviceSettingsMeasurement {

    /**
     * Each constant's name is its column name and its value class is the column type, so adding a
     * constant adds a column to both statements.
     */
    public enum DeviceSettingsField implements ColumnDefinition {
        SIGNIFICANT_MOTION(Boolean.class),
        STEP_OCCURRED(Boolean.class),
        /**
         * The only Float column; the other two hold flags.
         */
        PROXIMITY(Float.class);

        final Class valueType;

        DeviceSettingsField(Class valueType) {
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
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, DeviceSettingsField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(DeviceSettingsField.values(), config);
    }
}
