/*
 * Contract for an object that exposes a database store and table name, queries its rows, and
 * deletes rows by a first and last id.
 */
package com.raltatia.datacollection.measurements.callbacks;

import android.database.Cursor;

import com.raltatia.datacollection.storage.DatabaseProvider;

public interface CursorHolder {
    DatabaseProvider getStore();

    String getTableName();

    Cursor queryRows();

    void deleteRows(int firstId, int lastId);
}
