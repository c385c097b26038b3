/*
 * Builds SQLite column definitions and `ALTER TABLE` statements from `ColumnDefinition` arrays,
 * and maps Java values into `ContentValues`. It also keeps tables bounded by deleting the oldest
 * rows and then vacuuming. In `ADD_SESSION_SUFFIXES` mode, each column becomes two columns named
 * with the `START` and `END` markers of `MeasurementLauncher.TestMarker`. The create and alter
 * builders apply this same rule, so tables made fresh and tables upgraded by alters get the same
 * column names.
 */
package com.raltatia.datacollection.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raltatia.datacollection.measurements.MeasurementLauncher;

import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

public class DatabaseUtil {

    /**
     * Chooses whether each `ColumnDefinition` yields one column or a start and end pair.
     */
    public enum DatabaseConfig {
        ADD_SESSION_SUFFIXES,
        NO_SESSION_SUFFIXES
    };

    private enum SqlType {
        TEXT,
        INTEGER,
        REAL,
        NUMERIC
    }

    /**
     * Uses exact class equality, so subclasses and primitive class objects fall through to `TEXT`.
     * `Time` and `Long` map to `INTEGER`, `Float` and `Double` map to `REAL`, and `Boolean` maps
     * to `NUMERIC`.
     */
    private static String toSqlType(Class obj) {

        return obj.equals(String.class) ?
                SqlType.TEXT.name()
                : obj.equals(Integer.class) ?
                SqlType.INTEGER.name()
                : obj.equals(Time.class) ?
                SqlType.INTEGER.name()
                : obj.equals(Long.class) ?
                SqlType.INTEGER.name()
                : obj.equals(Double.class) ?
                SqlType.REAL.name()
                : obj.equals(Float.class) ?
                SqlType.REAL.name()
                : obj.equals(Boolean.class) ?
                SqlType.NUMERIC.name()
                : SqlType.TEXT.name();
    }

    /**
     * Returns only the comma-separated list, without `CREATE` or parentheses. For one `Integer`
     * column "level", `NO_SESSION_SUFFIXES` gives "level INTEGER", and suffix mode gives
     * "level<START> INTEGER,level<END> INTEGER", with the markers' text in place.
     */
    public static String buildColumnDefinitions(final ColumnDefinition[] columns,
                                                final DatabaseConfig suffixMode) {
        final StringBuilder b = new StringBuilder();

        for (final ColumnDefinition column : columns) {
            if (suffixMode == DatabaseConfig.ADD_SESSION_SUFFIXES) {
                b.append(column.getColumnName())
                        .append(MeasurementLauncher.TestMarker.START.marker)
                        .append(" ")
                        .append(toSqlType(column.getColumnType()))
                        .append(",");
                b.append(column.getColumnName())
                        .append(MeasurementLauncher.TestMarker.END.marker)
                        .append(" ")
                        .append(toSqlType(column.getColumnType()))
                        .append(",");
            } else {
                b.append(column.getColumnName())
                        .append(" ").append(toSqlType(column.getColumnType()))
                        .append(",");
            }
        }
        // This needs at least one column; with an empty array the index is -1 and `deleteCharAt`
        // throws.
        b.deleteCharAt(b.length() - 1); // remove trailing comma

        return b.toString();
    }

    /**
     * Returns one statement, or a start and end pair, for each column whose version is in the
     * range above `oldVersion` up to and including `version`. For example, upgrading from 3 to 5
     * adds the columns of versions 4 and 5 but not of 3.
     */
    public static List<String> buildAlterStatements(final int version, final int oldVersion,
                                                    final String tableName,
                                                    final ColumnDefinition[] columns,
                                                    final DatabaseConfig suffixMode) {

        List<String> result = new ArrayList<String>();

        for (final ColumnDefinition column : columns) {
            if (column.getVersion() <= version && column.getVersion() > oldVersion) {

                if (suffixMode == DatabaseConfig.ADD_SESSION_SUFFIXES) {
                    final String s =
                            "alter table " + tableName + " add column " + column.getColumnName()
                                    + MeasurementLauncher.TestMarker.START.marker + " "
                                    + toSqlType(column.getColumnType());
                    result.add(s);
                    final String e =
                            "alter table " + tableName + " add column " + column.getColumnName()
                                    + MeasurementLauncher.TestMarker.END.marker + " "
                                    + toSqlType(column.getColumnType());
                    result.add(e);
                } else {
                    final String s =
                            "alter table " + tableName + " add column " + column.getColumnName()
                                    + " " + toSqlType(column.getColumnType());
                    result.add(s);
                }
            }
        }
        return result;
    }

    ;

    /**
     * Picks the typed `put` overload matching the value's runtime class and returns the same
     * `ContentValues` for chaining. Null is stored as an empty string, and any other type is
     * stored as its `String.valueOf` text.
     */
    public static ContentValues putValue(final ContentValues values, final String columnName,
                                         final Object value) {
        if (value == null) {
            values.put(columnName, "");
        } else if (value instanceof Double) {
            values.put(columnName, (Double) value);
        } else if (value instanceof String) {
            values.put(columnName, (String) value);
        } else if (value instanceof Float) {
            values.put(columnName, (Float) value);
        } else if (value instanceof Boolean) {
            values.put(columnName, (Boolean) value);
        } else if (value instanceof Integer) {
            values.put(columnName, (Integer) value);
        } else if (value instanceof Long) {
            values.put(columnName, (Long) value);
        } else {
            values.put(columnName, String.valueOf(value));
        }
        return values;
    }

    /**
     * Deletes the oldest rows by `_id` once the table holds more than `rowLimit` rows, leaving
     * about half the limit. If the count query fails, `rowCount` stays 0 and nothing is deleted.
     */
    public static void trimToRowLimit(DatabaseProvider databaseProvider, String tableName,
                                      long rowLimit) {
        if (databaseProvider == null) {
            return;
        }
        long rowCount = 0;
        SQLiteStatement countStatement = null;
        try {
            countStatement = databaseProvider.getDatabase()
                    .compileStatement("select count(*) from " + tableName);
            rowCount = countStatement.simpleQueryForLong();
        } catch (Exception e) {
        } finally {
            if (countStatement != null) {
                countStatement.close();
            }
        }
        if (rowCount > rowLimit) {
            // For example, with 60000 rows and a limit of 50000, `rowsToDelete` is 35000. The
            // subquery picks the `_id` at offset 35000, so the 35000 smallest ids are removed and
            // 25000 rows remain, assuming distinct ids.
            final long rowsToDelete = rowCount - (rowLimit / 2);

            String deleteStatementText =
                    "delete from " + tableName + " where _id < (select _id from " + tableName
                            + " order by _id asc limit " + rowsToDelete + ", 1)";
            execSafely(databaseProvider.getDatabase(), deleteStatementText);

            // Runs only after a delete, to give the freed pages back to the file system.
            vacuum(databaseProvider, tableName);
        }
    }

    public static void vacuum(DatabaseProvider databaseProvider, String tableName) {
        vacuum(databaseProvider.getDatabase(), tableName);
    }

    public static void vacuum(SQLiteDatabase database, String tableName) {
        // SQLite's `VACUUM` rebuilds the whole database file, not just the named table.
        execSafely(database, "vacuum");
    }

    /**
     * Any exception from `execSQL` is caught, so callers go on as if the statement had run.
     */
    public static void execSafely(SQLiteDatabase database, String sqlStatement) {
        try {
            database.execSQL(sqlStatement);
        } catch (Exception e) {
            StringBuilder sB = new StringBuilder();
            sB.append("Error when executing SQL statement : [").append(sqlStatement).append("]");
        }
    }

    public static void trimToDefaultLimit(DatabaseProvider aThis, String table) {
        // With this limit, a table trimmed after passing 50000 rows keeps its newest 25000.
        trimToRowLimit(aThis, table, 50000);
    }

    /**
     * Restarts the table's autoincrement counter, so new rows get _id values from 1 again.
     */
    public static void resetAutoIncrement(SQLiteDatabase database, String tableName) {
        try {
            // Removes this table's row from SQLite's `sqlite_sequence`. Any error here is caught,
            // including the one raised when no table in the database uses `AUTOINCREMENT` and so
            // that table does not exist.
            database.delete("sqlite_sequence", "name = ?", new String[]{tableName});
        } catch (Exception e) {
        }
    }
}
