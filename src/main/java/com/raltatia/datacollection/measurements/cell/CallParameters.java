/*
 * Holds a call's code, message and direction in one shared object, which other code fills in
 * through the public fields. The object is written into CallField columns, with an optional marker
 * suffix on each name. getInstance creates the object on first use and returns the same one
 * afterwards, and getRoutineEvent always reports EMPTY, so these values never trigger a schedule.
 */
package com.raltatia.datacollection.measurements.cell;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.ResultProvider;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

public class CallParameters implements Measurement, ResultProvider {

    /**
     * Stays null until the first getInstance call and is never reset in this class.
     */
    private static CallParameters instance;
    public String code;
    public String message;
    public Direction direction;


    @Override
    public final ContentValues toContentValues(final ContentValues values) {
        for (ColumnDefinition field : CallField.values()) {
            DatabaseUtil.putValue(values, field.getColumnName(), getFieldValue(field));
        }
        return values;
    }

    @Override
    public final ContentValues toContentValues(final ContentValues values, final MeasurementLauncher.TestMarker marker) {
        for (ColumnDefinition field : CallField.values()) {
            // The marker text is appended to each column name, so several call readings can share
            // one row.
            DatabaseUtil.putValue(values, field.getColumnName() + marker.marker, getFieldValue(field));
        }
        return values;
    }

    @Override
    public final RoutineEvent getRoutineEvent() {
        return RoutineEvent.EMPTY;
    }

    public enum CallField implements ColumnDefinition {

        CE_CODE(3000000, Long.class),
        CE_MSG(3000000, Long.class),
        /**
         * CALL_DIRECTION reports version 3013000 from getVersion, while the other two columns
         * report 3000000. These are the values DatabaseUtil receives when building schema
         * statements.
         */
        CALL_DIRECTION(3013000, String.class);

        final int code;
        final Class valueType;

        @Override
        public String getColumnName() {
            return this.name();
        }

        @Override
        public Class getColumnType() {
            return valueType;
        }

        @Override
        public int getVersion() {
            return this.code;
        }

        CallField(int code, Class valueType) {
            this.valueType = valueType;
            this.code = code;
        }
    }

    public static List<String> listFormatted(final int format, final int sdkVersion, final String separator, final DatabaseUtil.DatabaseConfig dbConfig) {
        return DatabaseUtil.buildAlterStatements(format, sdkVersion, separator, CallField.values(), dbConfig);
    }

    public static String formatAll(final DatabaseUtil.DatabaseConfig dbConfig) {
        return DatabaseUtil.buildColumnDefinitions(CallField.values(), dbConfig);
    }


    private Object getFieldValue(ColumnDefinition field){
        switch ((CallField)field) {
            case CE_CODE:
                return code;
            case CE_MSG:
                return message;

            case CALL_DIRECTION:
                // A null direction is written as an empty string. Otherwise the enum object
                // itself, for example IN, is passed to DatabaseUtil.putValue.
                return direction != null ? direction : "";
            default:
                return null;
        }
    }

    public enum Direction {
        IN, OUT
    }

    /**
     * All callers get the same object, so a change any of them makes to code, message or direction
     * is seen by every later reader.
     */
    public static CallParameters getInstance() {
        if (instance == null) {
            instance = new CallParameters();
        }
        return instance;
    }

}
