package com.raltatia.datacollection.measurements.cell;

import android.Manifest;
import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.ResultProvider;
import com.raltatia.datacollection.permissions.FeatureGate;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.storage.DatabaseUtil;


/**
 * Which runtime permissions the app holds, by permission column.
 */
public class ValueCollector implements Measurement, ResultProvider {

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
    public final ContentValues toContentValues(ContentValues values) {
        for (PermissionMeasurement.PermissionField field : PermissionMeasurement.PermissionField.values()) {
            DatabaseUtil.putValue(values, field.getColumnName(), getValueOf(field));
        }
        return values;
    }

    @Override
    public final ContentValues toContentValues(ContentValues values, MeasurementLauncher.TestMarker marker) {
        for (PermissionMeasurement.PermissionField field : PermissionMeasurement.PermissionField.values()) {
            DatabaseUtil.putValue(values, field.getColumnName() + marker.marker, getValueOf(field));
        }
        return values;
    }

    private static Object getValueOf(PermissionMeasurement.PermissionField field) {
        return getValue(field.name());
    }

    @Override
    public final EventScheduler.RoutineEvent getRoutineEvent() {
        return EventScheduler.RoutineEvent.EMPTY;
    }
}
