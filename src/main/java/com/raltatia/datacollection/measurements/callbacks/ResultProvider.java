package com.raltatia.datacollection.measurements.callbacks;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementLauncher;

/**
 * Writes its columns with the start or end marker appended to each column name.
 */
public interface ResultProvider {
    ContentValues toContentValues(ContentValues values, MeasurementLauncher.TestMarker marker);
}
