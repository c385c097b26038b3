package com.raltatia.datacollection.measurements.callbacks;

import android.content.ContentValues;

import com.raltatia.datacollection.schedules.EventScheduler;

/**
 * One result row part: writes its columns into a ContentValues and tells the routine event it
 * stands for, if any.
 */
public interface Measurement {
    ContentValues toContentValues(ContentValues values);

    EventScheduler.RoutineEvent getRoutineEvent();
}
