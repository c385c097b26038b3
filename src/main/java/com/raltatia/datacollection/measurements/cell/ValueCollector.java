package com.raltatia.datacollection.measurements.cell;

import android.Manifest;

import com.raltatia.datacollection.permissions.FeatureGate;
import com.raltatia.datacollection.storage.ColumnDefinition;


/**
 * Which runtime permissions the app holds, by permission column.
 */
public class ValueCollector extends ColumnResult {

    /**
     * Whether the permission of the named PermissionMeasurement column is granted, or null for an
     * unknown column name.
     */
    public static Object getValue(String name) {
        for (PermissionMeasurement.PermissionField field : PermissionMeasurement.PermissionField.values()) {
            if (field.name().equals(name)) {
                return FeatureGate.getInstance().hasPermission(field.permission);
            }
        }
        return null;
    }

    @Override
    final ColumnDefinition[] getColumns() {
        return PermissionMeasurement.PermissionField.values();
    }

    @Override
    final Object valueFor(ColumnDefinition column) {
        return getValueOf((PermissionMeasurement.PermissionField) column);
    }

    private static Object getValueOf(PermissionMeasurement.PermissionField field) {
        return getValue(field.name());
    }
}
