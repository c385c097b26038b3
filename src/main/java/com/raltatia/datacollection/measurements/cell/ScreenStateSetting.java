package com.raltatia.datacollection.measurements.cell;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.ResultProvider;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * Whether the screen is on, as last told by the screen receivers. The one instance is also the reading of its measurement.
 */
public class ScreenStateSetting implements Measurement, ResultProvider {

    private static final ScreenStateSetting instance = new ScreenStateSetting();

    private volatile Boolean on;

    private ScreenStateSetting() {
    }

    public static ScreenStateSetting getInstance() {
        return instance;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public Boolean isOn() {
        return on;
    }

    public enum ScreenStateField implements ColumnDefinition {
        SCREEN_ON(Boolean.class);

        final Class valueType;

        ScreenStateField(Class valueType) {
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

    Object getFieldValue(ScreenStateField field) {
        return on;
    }

    @Override
    public final ContentValues toContentValues(ContentValues values) {
        for (ScreenStateField field : ScreenStateField.values()) {
            DatabaseUtil.putValue(values, field.getColumnName(), getFieldValue(field));
        }
        return values;
    }

    @Override
    public final ContentValues toContentValues(ContentValues values, MeasurementLauncher.TestMarker marker) {
        for (ScreenStateField field : ScreenStateField.values()) {
            DatabaseUtil.putValue(values, field.getColumnName() + marker.marker, getFieldValue(field));
        }
        return values;
    }

    @Override
    public final EventScheduler.RoutineEvent getRoutineEvent() {
        return on == null ? EventScheduler.RoutineEvent.EMPTY
                : on ? EventScheduler.RoutineEvent.SCREEN_ON : EventScheduler.RoutineEvent.SCREEN_OFF;
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, ScreenStateField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(ScreenStateField.values(), config);
    }
}
