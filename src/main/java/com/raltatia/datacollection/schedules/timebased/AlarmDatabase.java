/*
 * Keeps one row per alarm name with the time that alarm was last created, in an SQLite table
 * called "alarms". getInstance builds the helper and opens a writable database into the shared
 * static field. The static query methods read that field directly, so getInstance must have run
 * first. saveAlarm keeps names unique by deleting before inserting. The table's columns come from
 * AlarmColumn through DatabaseUtil, and version changes in either direction run alter statements,
 * falling back to dropping and recreating the table.
 */
package com.raltatia.datacollection.schedules.timebased;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseProvider;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores and retrieves the last create time of each alarm, keyed by alarm name.
 */
public class AlarmDatabase implements DatabaseProvider {

    /**
     * Shared by every static method here and null until getInstance opens it.
     */
    public static volatile SQLiteDatabase database;
    private static volatile AlarmDatabase instance;
    private static AlarmDbHelper dbHelper;

    private AlarmDatabase() {
        dbHelper = new AlarmDatabase.AlarmDbHelper(DataCollectionApp.context);
    }

    public static AlarmDatabase getInstance() {
        // Each field is checked again under the lock on its own, so a database that was set back
        // to null is reopened while the existing instance is kept.
        if (instance == null || database == null) {
            synchronized (AlarmDatabase.class) {
                if (instance == null) {
                    // The constructor assigns dbHelper, which the next step needs, so the instance
                    // must exist before the database is opened.
                    instance = new AlarmDatabase();
                }
                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                }
            }
        }
        return instance;
    }

    @Override
    public final SQLiteDatabase getDatabase() {
        return AlarmDatabase.database;
    }

    public final AlarmDatabase saveAlarm(String alarmName, long lastCreateTime) {

        // Removing any earlier row first means a second save for the same name replaces the first
        // rather than adding a duplicate.
        AlarmDatabase.database.delete("alarms", AlarmColumn.NAME + " = ?", new String[]{alarmName});

        ContentValues values = new ContentValues();
        values.put(AlarmColumn.NAME.name(), alarmName);
        values.put(AlarmColumn.LAST_CREATE_TIME.name(), lastCreateTime);

        AlarmDatabase.database.insert("alarms", null, values);
        return this;
    }

    /**
     * Returns 0 when the name has no row, because simpleQueryForLong throws SQLiteDoneException on
     * an empty result; for example, a name never saved gives 0L.
     */
    public static long getLastCreateTime(String alarmName) {
        long createTimeMillis;
        try {
            SQLiteStatement prepare =
                    AlarmDatabase.database.compileStatement("select " + AlarmColumn.LAST_CREATE_TIME +
                    " from alarms where " + AlarmColumn.NAME + "=?");
            try {
                prepare.bindString(1, alarmName);
                createTimeMillis = prepare.simpleQueryForLong();
            } finally {
                // Runs before the catch below, so the statement is closed even when no row
                // matched.
                prepare.close();
            }
        } catch (SQLiteDoneException exep) {
            // No row for this alarm
            createTimeMillis = 0L;
        }
        return createTimeMillis;
    }

    /**
     * An empty table gives an empty map because moveToFirst returns false; if a name appeared
     * twice, the later row read would overwrite the earlier one.
     */
    public static Map<String, Long> getLastCreateTimes() {
        Cursor query = AlarmDatabase.database.rawQuery("select " + AlarmColumn.NAME.name() + "," 
                + AlarmColumn.LAST_CREATE_TIME.name() + " from alarms", null);
        Map<String, Long> map = new HashMap<String, Long>();

        if (query.moveToFirst()) {
            do {
                String name = query.getString(0);
                Long time = query.getLong(1);

                map.put(name, time);
            } while (query.moveToNext());
        }
        query.close();

        return map;
    }

    /**
     * Returns an empty list when the table has no rows.
     */
    public static List<String> getAlarmNames() {
        Cursor query =
                AlarmDatabase.database.rawQuery("select " + AlarmColumn.NAME.name() + " from alarms",
                null);
        List<String> list = new ArrayList<String>();

        if (query.moveToFirst()) {
            do {
                list.add(query.getString(0));
            } while (query.moveToNext());
        }
        query.close();

        return list;
    }

    public static boolean hasAlarm(String alarmName) {
        SQLiteStatement statement =
                AlarmDatabase.database.compileStatement("select count(*) from alarms where " 
                        + AlarmColumn.NAME.name() + " = ?");
        Long count;
        try {
            statement.bindString(1, alarmName);
            count = statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
        // Any count of one or more is true; an unsaved name gives 0 and so false.
        return count > 0;
    }

    private static class AlarmDbHelper extends SQLiteOpenHelper {
        AlarmDbHelper(Context context) {
            super(context, "alarms", null, 6713);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            final String sql = "create table alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + DatabaseUtil.buildColumnDefinitions(AlarmColumn.values(),
                            DatabaseUtil.DatabaseConfig.NO_SESSION_SUFFIXES)
                    + " )";

            DatabaseUtil.execSafely(db, sql);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Downgrades go through the same path as upgrades, with both version numbers passed
            // on.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The new version comes first, matching the parameter order of getUpgradeStatements.
            List<String> statements = AlarmColumn.getUpgradeStatements(newVersion, oldVersion,
                    "alarms");
            try {
                for (String s : statements) {
                    db.execSQL(s);
                }
            } catch (Exception exep) {
                // We will not crash if upgrade doesn't work
                DatabaseUtil.execSafely(db, "DROP TABLE alarms");
                // After any failed statement the table is dropped and rebuilt from the current
                // columns, so every stored create time is lost.
                onCreate(db);
            }
        }
    }

    public enum AlarmColumn implements ColumnDefinition {
        NAME(String.class),
        LAST_CREATE_TIME(Long.class);

        final Class valueType;
        final int length;

        AlarmColumn(Class valueType) {
            this.valueType = valueType;
            this.length = 4000;
        }

        @Override
        public final String getColumnName() {
            return name();
        }

        @Override
        public final Class getColumnType() {
            return valueType;
        }

        /**
         * Returns the length of 4000 set in the constructor, which is the same for both columns.
         */
        @Override
        public final int getVersion() {
            return length;
        }

        /**
         * Passes all columns to DatabaseUtil, which builds the ALTER statements from the two
         * versions.
         */
        public static List<String> getUpgradeStatements(int versionNumber, int oldVersionNumber, String tableName) {
            return DatabaseUtil.buildAlterStatements(versionNumber, oldVersionNumber, 
                    tableName, values(), DatabaseUtil.DatabaseConfig.NO_SESSION_SUFFIXES);
        }
    }
}
