/*
 * Supplies the SQLite database that DatabaseUtil's trimming and vacuum helpers run their
 * statements against.
 */
package com.raltatia.datacollection.storage;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseProvider {

    SQLiteDatabase getDatabase();
}
