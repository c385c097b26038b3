package com.raltatia.datacollection.measurements.cell;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.ResultProvider;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

/**
 * One sensor reading: its first value and its accuracy, written to the columns of the subclass.
 */
public abstract class SensorCollector implements Measurement, ResultProvider, java.io.Serializable {

    Float value;
    Float accuracy;

    abstract Object valueFor(ColumnDefinition column);

    abstract ColumnDefinition[] getColumns();

    @Override
    public final ContentValues toContentValues(ContentValues values) {
        for (ColumnDefinition column : getColumns()) {
            DatabaseUtil.putValue(values, column.getColumnName(), valueFor(column));
        }
        return values;
    }

    @Override
    public final ContentValues toContentValues(ContentValues values, MeasurementLauncher.TestMarker marker) {
        for (ColumnDefinition column : getColumns()) {
            DatabaseUtil.putValue(values, column.getColumnName() + marker.marker, valueFor(column));
        }
        return values;
    }

    @Override
    public final EventScheduler.RoutineEvent getRoutineEvent() {
        return EventScheduler.RoutineEvent.EMPTY;
    }
}
