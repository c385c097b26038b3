package com.raltatia.datacollection.measurements.callbacks;

import android.database.Cursor;

import com.raltatia.datacollection.storage.DatabaseProvider;

/**
 * Bundles a cursor with the session and name it belongs to, and receives progress counts as it is
 * worked through.
 */
public interface CursorHolder {
    DatabaseProvider getSession();

    String getName();

    Cursor getCursor();

    void onProgress(int progress, int total);
}
