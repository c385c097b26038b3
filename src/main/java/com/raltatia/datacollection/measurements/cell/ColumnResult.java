package com.raltatia.datacollection.measurements.cell;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.ResultProvider;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

/**
 * A result row part that writes each of its columns with the value valueFor gives, under the
 * column's name or with the start or end marker appended. It stands for no routine event unless the
 * subclass says otherwise.
 */
public abstract class ColumnResult implements Measurement, ResultProvider {

    abstract ColumnDefinition[] getColumns();

    abstract Object valueFor(ColumnDefinition column);

    @Override
    public ContentValues toContentValues(ContentValues values) {
        for (ColumnDefinition column : getColumns()) {
            DatabaseUtil.putValue(values, column.getColumnName(), valueFor(column));
        }
        return values;
    }

    @Override
    public ContentValues toContentValues(ContentValues values, MeasurementLauncher.TestMarker marker) {
        for (ColumnDefinition column : getColumns()) {
            DatabaseUtil.putValue(values, column.getColumnName() + marker.marker, valueFor(column));
        }
        return values;
    }

    @Override
    public EventScheduler.RoutineEvent getRoutineEvent() {
        return EventScheduler.RoutineEvent.EMPTY;
    }
}
