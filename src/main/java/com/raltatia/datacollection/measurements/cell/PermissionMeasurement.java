/*
 * Measurer for the permission row: start makes a new ValueCollector, and getResult notifies the
 * listeners and returns it. PermissionField names a column for each runtime permission and pairs
 * it with the platform permission string. The static builders turn the enum into the table's
 * create and upgrade SQL.
 */
package com.raltatia.datacollection.measurements.cell;

import android.Manifest;

import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * Reads which runtime permissions the app holds.
 */
public class PermissionMeasurement extends ListenerSupport implements Measurer {

    /**
     * Replaced on each start, so every run returns a fresh collector; it is null until the first
     * start.
     */
    private ValueCollector reading;

    public enum PermissionField implements ColumnDefinition {
        PERM_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
        PERM_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
        PERM_READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
        PERM_ACCESS_WIFI_STATE(Manifest.permission.ACCESS_WIFI_STATE),
        PERM_CHANGE_WIFI_STATE(Manifest.permission.CHANGE_WIFI_STATE),
        PERM_WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        /**
         * The Manifest permission string the column stands for, while the column name comes from
         * the constant name.
         */
        final String permission;

        PermissionField(String permission) {
            this.permission = permission;
        }

        @Override
        public final String getColumnName() {
            return name();
        }

        @Override
        public final Class getColumnType() {
            // Every permission column is Boolean, so the type needs no value per constant.
            return Boolean.class;
        }

        @Override
        public final int getVersion() {
            return 3000000;
        }
    }

    @Override
    public void start(MeasurementTask task) {
        reading = new ValueCollector();
    }

    @Override
    public final Measurement getResult() {
        notifyListeners();
        return reading;
    }

    @Override
    public final int getType() {
        // Returns 0, as the device and power on/off measurers here also do.
        return 0;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.PERMISSION_MEASUREMENT;
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, PermissionField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(PermissionField.values(), config);
    }
}
