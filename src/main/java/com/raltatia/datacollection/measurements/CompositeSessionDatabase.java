/*
 * Stores composite measurement sessions in one SQLite table, reached through a process-wide
 * singleton that caches its writable handle in a static field. getInstance builds the helper the
 * first time and opens the database, and it must run before findIdByName or updateSession touch
 * that handle. updateSession finds the newest row for a measurement name and overwrites it with
 * end-of-test values plus call parameters. The columns come from three sources: report fields,
 * composite measurement columns with session suffixes, and call parameters. The upgrade statements
 * use the same three sources. A failing update or upgrade drops the table and recreates it empty.
 */
package com.raltatia.datacollection.measurements;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.measurements.cell.CallParameters;
import com.raltatia.datacollection.measurements.deviceinfo.ReportFields;
import com.raltatia.datacollection.measurements.callbacks.MeasurementDatabaseProvider;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

public class CompositeSessionDatabase implements MeasurementDatabaseProvider {
    public static final String TABLE_NAME = "composite_measurement_sessions";

    /**
     * Shared writable handle that findIdByName, updateSession and clear() all read; it stays null
     * until getInstance opens it.
     */
    static volatile SQLiteDatabase database;
    private static volatile CompositeSessionDatabase instance;
    /**
     * Kept for the life of the process, so getInstance can reopen the database through it whenever
     * the handle is null.
     */
    private static SessionDbHelper helper;

    private CompositeSessionDatabase() {
        if (helper == null) {
            helper = new SessionDbHelper(DataCollectionApp.context);
        }
    }

    @Override
    public final SQLiteDatabase getDatabase() {
        return database;
    }

    public static CompositeSessionDatabase getInstance() {
        // Both fields are checked, so a null handle is reopened on the next call even after the
        // instance already exists.
        if (instance == null || database == null) {
            // Double-checked locking; the volatile fields let the unlocked first check see values
            // published inside the lock.
            synchronized (CompositeSessionDatabase.class) {
                if (instance == null) {
                    instance = new CompositeSessionDatabase();
                }
                if (database == null) {
                    database = helper.getWritableDatabase();
                }
            }
        }

        return instance;
    }

    /**
     * Returns max(_id) among rows with this name, which is the most recent session row; any
     * exception, such as a null database, yields -1.
     */
    static long findIdByName(String name) {
        long id = -1;
        SQLiteStatement find = null;
        try {
            find = database.compileStatement("select max(_id) from "
                    + TABLE_NAME + " where " + MeasurementColumns.Column.NAME + "=?");
            find.bindString(1, name);
            id = find.simpleQueryForLong();
        } catch (Exception e) {
            // ignore
        } finally {
            // The statement is closed on both the success and the failure path.
            if (find != null) {
                find.close();
            }
        }
        return id;
    }

    /**
     * Column order is _id, report fields without session suffixes, composite columns with session
     * suffixes, then call parameters without suffixes; onCreate and clear both use it to build the
     * same schema.
     */
    private static String createTableSql() {
        return "create table " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ReportFields.getProperty(DatabaseUtil.DatabaseConfig.NO_SESSION_SUFFIXES)
                + ","
                + CompositeMeasurement.getColumnDefinitions(DatabaseUtil.DatabaseConfig
                .ADD_SESSION_SUFFIXES)
                + "," + CallParameters.formatAll(DatabaseUtil.DatabaseConfig.NO_SESSION_SUFFIXES) + " )";
    }

    private static class SessionDbHelper extends SQLiteOpenHelper {

        SessionDbHelper(final Context context) {
            // The database file takes the table's name; when the stored version differs from
            // 3030000, SQLiteOpenHelper calls onUpgrade or onDowngrade.
            super(context, TABLE_NAME, null, 3030000);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            DatabaseUtil.execSafely(db, createTableSql());
        }

        @Override
        public void onDowngrade(
                final SQLiteDatabase db,
                final int oldVersion,
                final int newVersion) {
            // A downgrade reuses the upgrade path unchanged, so the column helpers receive a
            // newVersion lower than oldVersion.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(
                final SQLiteDatabase db,
                final int oldVersion,
                final int newVersion) {
            // Statements are gathered in the order composite, report fields, call parameters; the
            // list returned here must be modifiable for the addAll calls below.
            List<String> upgradeStatements = CompositeMeasurement.getUpgradeStatements
                    (newVersion, oldVersion, TABLE_NAME, DatabaseUtil.DatabaseConfig
                            .ADD_SESSION_SUFFIXES);

            upgradeStatements.addAll(ReportFields.getPropertyList(
                    newVersion, oldVersion, TABLE_NAME,
                    DatabaseUtil.DatabaseConfig.NO_SESSION_SUFFIXES));

            upgradeStatements.addAll(CallParameters.listFormatted(
                    newVersion, oldVersion, TABLE_NAME,
                    DatabaseUtil.DatabaseConfig.NO_SESSION_SUFFIXES));

            // The first failing statement ends the loop, and the table is then rebuilt empty,
            // which loses every stored session.
            try {
                for (String subQuery : upgradeStatements) {
                    db.execSQL(subQuery);
                }
            } catch (SQLException sqLiteException) {
                CompositeSessionDatabase.clear(db);
            }
        }
    }

    /**
     * Only the latest row with the measurement's name is written; a null measurement or a negative
     * id writes nothing, and callParameters must be non-null once a row is found. Returns this so
     * calls can be chained.
     */
    public final CompositeSessionDatabase updateSession(final Measurement measurement,
                                                        final CallParameters callParameters) {
        if (measurement != null) {
            long id = findIdByName(measurement.getName());
            if (id >= 0) {
                // Fills the measurement columns with END-marker values, then adds call parameter
                // values to the same ContentValues.
                ContentValues values =
                        measurement.toContentValues(new ContentValues(), MeasurementLauncher
                                .TestMarker.END);
                values = callParameters.toContentValues(values);
                try {
                    database.update(TABLE_NAME, values,
                            "_id = " + id, null);
                } catch (SQLiteException e) {
                    // A failed update wipes the whole table, not just this session's row.
                    clear();
                }
            }
        }

        return this;
    }

    private static void clear() {
        clear(database);
    }

    /**
     * Drops the table, calls DatabaseUtil.resetAutoIncrement, then recreates the table from
     * createTableSql, so the rebuilt table matches the current schema.
     */
    private static void clear(final SQLiteDatabase db) {
        DatabaseUtil.execSafely(db, "DROP TABLE IF EXISTS " + TABLE_NAME);
        DatabaseUtil.resetAutoIncrement(db, TABLE_NAME);
        DatabaseUtil.execSafely(db, createTableSql());
    }
}
