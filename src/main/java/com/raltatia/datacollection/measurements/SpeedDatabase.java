/*
 * Keeps speed measurements in a "speed" SQLite table behind a lazily created singleton whose
 * writable handle is cached in a static field. The columns combine report fields and
 * MeasurementBundle columns, both without session suffixes. A downgrade drops and recreates the
 * table. An upgrade builds MeasurementBundle statements and then ReportFields statements, and runs
 * them inside one try block. An SQLException from any of those steps leads to the same
 * drop-and-recreate.
 */
package com.raltatia.datacollection.measurements;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.measurements.deviceinfo.ReportFields;
import com.raltatia.datacollection.storage.DatabaseProvider;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

public class SpeedDatabase implements DatabaseProvider {
    public static final String TABLE_NAME = "speed";
    /**
     * Cached handle returned by getDatabase; it stays null until getInstance has opened it.
     */
    static volatile SQLiteDatabase database;

    private static volatile SpeedDatabase instance;

    private static SpeedDbHelper helper;

    private SpeedDatabase() {
        // Runs once, under the class lock inside getInstance, and gives getInstance the helper it
        // opens the database with.
        helper = new SpeedDbHelper(DataCollectionApp.context);
    }

    @Override
    public final SQLiteDatabase getDatabase() {
        return database;
    }

    public static SpeedDatabase getInstance() {
        // A null handle is reopened even when the instance exists; the volatile fields make this
        // first unlocked check see published values.
        if (instance == null || database == null) {
            synchronized (SpeedDatabase.class) {
                if (instance == null) {
                    instance = new SpeedDatabase();
                }
                if (database == null) {
                    database = helper.getWritableDatabase();
                }
            }
        }

        return instance;
    }

    private static class SpeedDbHelper extends SQLiteOpenHelper {

        SpeedDbHelper(final Context context) {
            // Named after the table; version 3030000 decides whether onUpgrade or onDowngrade runs
            // on open.
            super(context, TABLE_NAME, null, 3030000);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            List<String> cmd = new ArrayList<>();

            // Column order is _id, report fields, then MeasurementBundle columns, with no session
            // suffixes in either group.
            cmd.add("create table " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + ReportFields.getProperty(DatabaseUtil.DatabaseConfig.NO_SESSION_SUFFIXES) + ","
                    + MeasurementBundle.getColumnList(DatabaseUtil.DatabaseConfig.NO_SESSION_SUFFIXES)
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
            // A downgrade keeps no data; the table is rebuilt from the current column list.
            DatabaseUtil.execSafely(db, "drop table " + TABLE_NAME);
            onCreate(db);
        }

        @Override
        public void onUpgrade(
                final SQLiteDatabase db,
                final int oldVersion,
                final int newVersion) {
            // Building the statement lists sits inside the try, but only SQLException is caught,
            // so other exceptions from the builders propagate to the caller.
            try {
                List<String> upgradeStatements = MeasurementBundle.buildUpgradeStatements(
                        newVersion, oldVersion, TABLE_NAME,
                        DatabaseUtil.DatabaseConfig.NO_SESSION_SUFFIXES);

                upgradeStatements.addAll(ReportFields.getPropertyList(
                        newVersion, oldVersion, TABLE_NAME,
                        DatabaseUtil.DatabaseConfig.NO_SESSION_SUFFIXES));
                for (String subQuery : upgradeStatements) {
                    db.execSQL(subQuery);
                }
            } catch (SQLException sqLiteException) {
                // After a failed statement, the table is dropped and recreated empty, discarding
                // all stored speed rows.
                DatabaseUtil.execSafely(db, "drop table " + TABLE_NAME);
                onCreate(db);
            }
        }
    }
}
