/*
 * Holds report rows in a "reports" SQLite table behind a lazily created singleton whose writable
 * handle is cached in a static field. The columns combine report fields and Report column
 * definitions, both without session suffixes. An upgrade runs the Report statements first and the
 * ReportFields statements after them. A downgrade, or any exception during an upgrade, drops the
 * table and recreates it empty.
 */
package com.raltatia.datacollection.measurements;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.measurements.deviceinfo.ReportFields;
import com.raltatia.datacollection.storage.DatabaseProvider;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

public class ReportDatabase implements DatabaseProvider {
    public static final String TABLE_NAME = "reports";
    /**
     * Cached handle returned by getDatabase; it stays null until getInstance has opened it.
     */
    static volatile SQLiteDatabase database;

    private static volatile ReportDatabase instance;

    private static ReportDbHelper helper;

    private ReportDatabase() {
        // The helper is assigned on every construction, but getInstance constructs only once,
        // under the class lock.
        helper = new ReportDbHelper(DataCollectionApp.context);
    }

    @Override
    public final SQLiteDatabase getDatabase() {
        return database;
    }

    public static ReportDatabase getInstance() {
        // Reopens the database when the handle is null even though the instance exists; the
        // volatile fields make this unlocked check see published values.
        if (instance == null || database == null) {
            synchronized (ReportDatabase.class) {
                if (instance == null) {
                    instance = new ReportDatabase();
                }
                if (database == null) {
                    database = helper.getWritableDatabase();
                }
            }
        }

        return instance;
    }

    private static class ReportDbHelper extends SQLiteOpenHelper {

        ReportDbHelper(final Context context) {
            // Named after the table; when the stored version differs from 3030000, the upgrade or
            // downgrade callbacks run.
            super(context, TABLE_NAME, null, 3030000);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            List<String> cmd = new ArrayList<>();

            // The single statement builds _id, the report fields, then the Report columns; clear()
            // does not exist here, so both recovery paths rebuild the table through onCreate.
            cmd.add("create table " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + ReportFields.getProperty(DatabaseUtil.DatabaseConfig.NO_SESSION_SUFFIXES) + ","
                    + Report.getColumnDefinitions(DatabaseUtil.DatabaseConfig.NO_SESSION_SUFFIXES)
                    + " )");


            for (String subQuery : cmd) {
                DatabaseUtil.execSafely(db, subQuery);
            }

        }

        @Override
        public void onDowngrade(
                final SQLiteDatabase db,
                final int oldVersion,
                final int newVersion) {
            // A downgrade migrates nothing: it discards every row and rebuilds from the current
            // column definitions.
            DatabaseUtil.execSafely(db, "drop table " + TABLE_NAME);
            onCreate(db);
        }

        @Override
        public void onUpgrade(
                final SQLiteDatabase db,
                final int oldVersion,
                final int newVersion) {
            List<String> upgradeStatements = Report.getUpgradeStatements(
                    newVersion, oldVersion, TABLE_NAME, DatabaseUtil.DatabaseConfig
                            .NO_SESSION_SUFFIXES);

            upgradeStatements.addAll(ReportFields.getPropertyList(
                    newVersion, oldVersion, TABLE_NAME, DatabaseUtil.DatabaseConfig
                            .NO_SESSION_SUFFIXES));

            // The first failing statement stops the loop; the catch covers any Exception, not only
            // SQL errors.
            try {
                for (String subQuery : upgradeStatements) {
                    db.execSQL(subQuery);
                }
            } catch (Exception sqLiteException) {
                // Recovery after a failed upgrade matches the downgrade path, so any stored
                // reports are lost.
                DatabaseUtil.execSafely(db, "drop table " + TABLE_NAME);
                onCreate(db);
            }
        }
    }
}
