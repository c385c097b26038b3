/*
 * Owns the app's local SQLite store of measurements. A lazily created singleton opens one writable
 * database, kept in a static field, through a private SQLiteOpenHelper that creates and migrates
 * seven tables. saveMeasurement and saveCellScans append raw measurements and cell scans. The
 * static aggregate methods roll the rows of composite_measurements in a given id range into hourly
 * or daily summary tables by way of a temporary copy, and pruneTable deletes summary rows past an
 * age limit. getInstance must have run before pruneTable or the save methods, because they use the
 * static database field that it opens.
 */
package com.raltatia.datacollection.measurements;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.measurements.schema.DataUsageSchema;
import com.raltatia.datacollection.measurements.schema.ThroughputSchema;
import com.raltatia.datacollection.measurements.cell.CellInfoSource;
import com.raltatia.datacollection.measurements.cell.WifiScan;
import com.raltatia.datacollection.measurements.deviceinfo.ReportFields;
import com.raltatia.datacollection.storage.DatabaseProvider;
import com.raltatia.datacollection.storage.DatabaseUtil;
import com.raltatia.datacollection.storage.DatabaseUtil.DatabaseConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Our interface for interacting with the local SQL DB.
 *
 * - Populates tables.
 * - Stores data from {@link Measurement}s.
 */
public class MeasurementDatabase implements DatabaseProvider {

    /**
     * Temporal enum
     */
    public enum Period {HOUR, DAY, ALL_TIME}

    /**
     * DB-related enums and fields.
     */
    public static class Types {
        /**
         * Direction names serve as map keys in aggregateMinMax and are written as text into the
         * DIRECTION column.
         */
        public enum Direction {DOWNLOAD, UPLOAD}
    }

    /**
     * Our singleton interface for interacting with SQL DB.
     */
    private static volatile MeasurementDatabase instance;

    /**
     * The writable {@link SQLiteDatabase}.
     */
    public static volatile SQLiteDatabase database;

    /**
     * the {@link SQLiteOpenHelper} which opens {@link MeasurementDatabase#database}
     */
    private static DatabaseHelper helper;

    /**
     * Singleton constructor.
     */
    private MeasurementDatabase() {
        // helper is static and is replaced on each construction; getInstance constructs the
        // instance under its lock before it touches helper, so helper is set by the time the
        // database is opened.
        helper = new DatabaseHelper(DataCollectionApp.context);
    }

    /**
     * Getter for singleton instance.
     */
    public static MeasurementDatabase getInstance() {

        // The unlocked check skips the lock on the common path. A missing instance or a missing
        // database both lead to the locked re-check, so a database field set back to null is
        // reopened through the existing helper.
        if (instance == null || database == null) {
            synchronized (MeasurementDatabase.class) {
                // Make double sure we don't have two instances. This is not very heavy to execute.
                if (instance == null) {
                    instance = new MeasurementDatabase();
                }
                if (database == null) {
                    // The first open of the file runs DatabaseHelper's onCreate, onUpgrade or
                    // onDowngrade as the stored version requires.
                    database = helper.getWritableDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * @return The {@link #database}
     */
    @Override
    public final SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * For each hour or day, this method aggregates results as max(DT)-min(DT) etc.
     */
    static void aggregateMinMax(
            SQLiteDatabase db,
            int minId,
            int maxId,
            String tableName,
            MeasurementDatabase.Period period) {

        // -------  IMPORTANT: we do assume that in input table, records with lowest id
        // correspond to those that are oldest ------------------

        long interval;
        // Bucket width in milliseconds. HOUR gives 3,600,000, and every other period, ALL_TIME
        // included, gives 86,400,000.
        switch (period) {
            case HOUR: interval = 3600L * 1000L;
                break;
            case DAY: interval = 24L * 3600L * 1000L;
                break;
            case ALL_TIME: interval = 24L * 3600L * 1000L;
                break;
            default: interval = 24L * 3600L * 1000L;
        }

        // first, let's copy everything we need to a separate(temp) table
        String tempTableName = tableName + "_temp";
        // A temp table left from an earlier run is dropped first so that the create-as-select can
        // run. The copy keeps the existing summary rows so that earlier blocks can be matched
        // against the new ones below.
        DatabaseUtil.execSafely(db, "drop table if exists " + tempTableName + ";");
        DatabaseUtil.execSafely(db, "create table " + tempTableName + " as select _id, " +
                "TIME" +
                ", NETWORK_CONNECTION_TYPE" +
                ", DIRECTION" +
                ", MIN" +
                ", MAX" +
                ", TOTAL" + " from " + tableName + ";");

        // Maps direction names and connection type codes to the RX/TX and CELL/WIFI fragments of
        // the raw counter column names; for example DOWNLOAD with type 1 reads
        // DT_TOT_RX_BYTES_WIFI. The type keys are inserted unquoted, so they are stored as the
        // numbers 0 and 1.
        Map<String, String> directions = new HashMap<>();
        directions.put(Types.Direction.UPLOAD.name(), "TX");
        directions.put(Types.Direction.DOWNLOAD.name(), "RX");

        Map<String, String> connTypes = new HashMap<>();
        connTypes.put("0", "CELL");
        connTypes.put("1", "WIFI");

        // populate new table with min/MAX per hour/day
        for (String direction: directions.keySet()) {
            for (String ct: connTypes.keySet()) {
                String cStr = connTypes.get(ct);
                String dStr = directions.get(direction);
                // Each of the four direction and type pairs adds one row per time bucket, holding
                // the min and max of that raw counter, with TOTAL left null. The bucket is TIME
                // floored to the interval; for example an hourly TIME of 7,300,000 becomes
                // 3,600,000 times 2, which is 7,200,000. Columns 3 and 4 of the group by are
                // constants, so rows are in effect grouped by bucket alone.
                DatabaseUtil.execSafely(db, "insert into " + tempTableName + " select null, " +
                        " " + Math.round(interval) +
                        "*(cast(" +
                        "TIME/" + interval +
                        " as integer)), " +
                        " " + ct + " as NETWORK_CONNECTION_TYPE, " +
                        " \"" + direction + "\" as DIRECTION, " +
                        " min(DT_TOT_" + dStr + "_BYTES_" + cStr + "), " +
                        " max(DT_TOT_" + dStr + "_BYTES_" + cStr + "), " +
                        " null from composite_measurements" +
                        " where _id>=" + minId +
                        " and _id<=" + maxId +
                        " group by 2,3,4;");
            }
        }

        // next, we calculate MAX-min->total for each hour/day block
        // (here we assume data is sorted from earliest to oldest)
        DatabaseUtil.execSafely(db, "delete from " + tableName + ";");
        // Temp rows that share bucket, type and direction, both old summary rows and new ones,
        // merge into one row, which is left-joined to the block one interval earlier. MIN takes
        // the previous block's max when there is one, else the block's own min. TOTAL is the
        // block's max minus a base: the previous max, or the block's min when there is no previous
        // block or the previous max is larger. Example: previous max 500, this block min 520 and
        // max 900 give 400; a previous max of 1,000 gives 900 - 520 = 380.
        DatabaseUtil.execSafely(db, "insert into " + tableName +
                " (_id, " +
        "TIME" +
        ", NETWORK_CONNECTION_TYPE" +
        ", DIRECTION" +
        ", MIN" +
                ", MAX" +
                ", TOTAL" +
                ") select null," +
                        " bbb.TIME," +
                        " bbb.NETWORK_CONNECTION_TYPE," +
                        " bbb.DIRECTION," +
                        " case when max(aaa.MAX) is null then min(bbb.MIN) else max(aaa.MAX) end," +
                        " max(bbb.MAX)," +
                        " max(bbb.MAX) - (case when (max(aaa.MAX) is null or (max(aaa.MAX)>max(bbb.MAX)))" +
                        " then min(bbb.MIN) else max(aaa.MAX) end)" +
                        " from " + tempTableName + " bbb " +
                        " left join  " + tempTableName + " aaa on bbb.time = aaa.time+" +
                        interval +
                        " and bbb.DIRECTION = aaa.DIRECTION " +
                        " and bbb.NETWORK_CONNECTION_TYPE = aaa.NETWORK_CONNECTION_TYPE " +
                        " group by 2,3,4;");

        // ok, let's delete temp table
        DatabaseUtil.execSafely(db, "drop table " + tempTableName + ";");

    }

    /**
     * For each hour or day, this method aggregates network type samples.
     */
    static void aggregateSamples(
            SQLiteDatabase db,
            int minId,
            int maxId,
            String tableName,
            MeasurementDatabase.Period period) {

        // Only HOUR narrows the bucket to one hour; DAY, ALL_TIME and any other period use one
        // day.
        long interval = 24L *3600L*1000L;
        if (period == Period.HOUR) {
            interval = 3600L * 1000L;
        }

        // first, let's copy everything we need to a separate(temp) table
        String tempTableName = tableName+"_temp";
        DatabaseUtil.execSafely(db, "drop table if exists " + tempTableName + ";");
        // The copy keeps earlier summary rows. Raw rows are then appended as one row per time
        // bucket and per combination of network type, its integer form, SS_STATE and SS_ROAMING,
        // with SAMPLES counting the composite_measurements rows in the id range. Rows whose
        // CALL_STATE is 1 or more are left out.
        DatabaseUtil.execSafely(db, "create table if not exists " + tempTableName + " as select _id, " +
                "TIME" +
                ", NETWORK_TYPE" +
                ", NETWORK_TYPE_INT" +
                ", SS_STATE" +
                ", SS_ROAMING" +
                ", SAMPLES" + " from " + tableName + ";");

        // populate new table with sample counts per hour/day
        DatabaseUtil.execSafely(db, "insert into " + tempTableName +
                " select null," +
                Math.round(interval) + "*(cast(" + DataUsageSchema.DataUsageColumn.TIME + "/" + interval + " as integer)), " +
                DataUsageSchema.DataUsageColumn.NETWORK_TYPE + ", " +
                DataUsageSchema.DataUsageColumn.NETWORK_TYPE_INT + ", " +
                DataUsageSchema.DataUsageColumn.SS_STATE + ", " +
                DataUsageSchema.DataUsageColumn.SS_ROAMING + ", " +
                "count(*)" +
                " from composite_measurements" +
                " where _id>=" + minId + " and _id<=" + maxId + " and" +
                " (CALL_STATE<1 or CALL_STATE is null)" +
                " group by 2,3,4,5,6;");

        // next, we aggregate samples by day/hour
        DatabaseUtil.execSafely(db, "delete from " + tableName + ";");
        // Old and new rows with the same bucket and network columns collapse into one, whose
        // SAMPLES is their sum; for example 12 stored samples plus 5 new ones give 17. Inserting
        // null as _id gives the rows fresh ids.
        DatabaseUtil.execSafely(db, "insert into " + tableName +
                " (_id, " +
                "TIME" +
                ",NETWORK_TYPE" +
                ",NETWORK_TYPE_INT" +
                ",SS_STATE" +
                ",SS_ROAMING" +
                ",SAMPLES" +
                ")  select null," +
                DataUsageSchema.DataUsageColumn.TIME +
                ", " + DataUsageSchema.DataUsageColumn.NETWORK_TYPE +
                ", " + DataUsageSchema.DataUsageColumn.NETWORK_TYPE_INT +
                ", " + DataUsageSchema.DataUsageColumn.SS_STATE +
                ", " + DataUsageSchema.DataUsageColumn.SS_ROAMING +
                ", sum(" + DataUsageSchema.DataUsageColumn.SAMPLES + ")" +
                " from " + tempTableName +
                " group by 2,3,4,5,6;");

        // ok, let's delete temp table
        DatabaseUtil.execSafely(db, "drop table " + tempTableName + ";");

    }

    /**
     * Keeps 31 days of rows when period is exactly one day in milliseconds, and only the last 24
     * hours for any other value, counted back from the current clock. It uses the static database,
     * so getInstance must have opened it, and it vacuums the table after the delete.
     */
    static void pruneTable(String table, long period) {
        long maxAge = 0L;
        long today = System.currentTimeMillis();
        if (period == 24L * 3600L * 1000L) {
            maxAge = today-31L*24L*3600L*1000L;
        } else {
            maxAge = today-24L*3600L*1000L;
        }

        String sql = "delete from " + table + " where " + DataUsageSchema.DataUsageColumn.TIME + "< " + maxAge;
        DatabaseUtil.execSafely(database, sql);
        DatabaseUtil.vacuum(database, table);
    }

    /**
     * ReportFields values go into the ContentValues first and the measurement adds its own. The
     * row id returned by insert is discarded, so a failed insert, which SQLiteDatabase.insert
     * reports as -1 rather than by throwing, goes unnoticed. Returns this for chaining.
     */
    public final MeasurementDatabase saveMeasurement(Measurement m)  {
        ContentValues values = m.toContentValues(ReportFields.putAllValues(new ContentValues()));
        database.insert("composite_measurements", null, values);
        return this;
    }

    public final MeasurementDatabase saveCellScans(
            List<com.raltatia.datacollection.measurements.callbacks.Measurement> cellScanList)  {
        // Runs one insert per scan, without an enclosing transaction; an empty list inserts
        // nothing.
        for (com.raltatia.datacollection.measurements.callbacks.Measurement m : cellScanList) {
            ContentValues values = m.toContentValues(new ContentValues());
            database.insert("cell_scan", null, values);
        }
        return this;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Changing this number makes the helper call onUpgrade or onDowngrade on the next open of
         * an existing database.
         */
        private static final int DATABASE_VERSION = 3030000;

        DatabaseHelper(Context context) {
            super(context, "measurements", null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Statements are collected and then run in the listed order. The two network_type
            // tables share one column layout, and the two data_use tables share another.
            List<String> sqlStatements = new ArrayList<>();

            sqlStatements.add(
                    "create table " + "wifi_scan" + " (" +
                            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                            WifiScan.getColumnDefinitions(DatabaseConfig.NO_SESSION_SUFFIXES) +
                            " )"
            );

            // Add table to record cell scans ( complementing full cell information )

            sqlStatements.add(
                    "create table " + "cell_scan" + " (" +
                            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                            CellInfoSource.getColumnDefinitions(DatabaseConfig.NO_SESSION_SUFFIXES) +
                            " )"
            );

            // A single composite_measurements row holds the ReportFields columns followed by the
            // CompositeMeasurement columns.
            sqlStatements.add(
                    "create table " + "composite_measurements" + " (" +
                        BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        ReportFields.getProperty(DatabaseConfig.NO_SESSION_SUFFIXES) +
                        "," + CompositeMeasurement.getColumnDefinitions(
                        DatabaseConfig.NO_SESSION_SUFFIXES) + " )"
            );

            // Add tables for network types
            String tableSchema = " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    DataUsageSchema.createColumnDefinitions(
                            DatabaseConfig.NO_SESSION_SUFFIXES
                    ) +
                    " )";

            sqlStatements.add("create table " + "network_type_hour" + tableSchema);
            sqlStatements.add("create table " + "network_type_day" + tableSchema);

            // Adding tables for data use
            tableSchema = " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + ThroughputSchema.createColumnDefinitions(
                    DatabaseConfig.NO_SESSION_SUFFIXES
            ) + " )";
            sqlStatements.add("create table " + "data_use_hour" + tableSchema);
            sqlStatements.add("create table " + "data_use_day" + tableSchema);

            for (String sqlStatement : sqlStatements) {
                DatabaseUtil.execSafely(db, sqlStatement);
            }

        }

        /**
         * A lower version reaches onUpgrade with oldVersion greater than newVersion, so the schema
         * sources decide what is run, and the drop-and-recreate fallback applies here as well.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // For code rollbacks in which newVersion < oldVersion
            onUpgrade(db, oldVersion, newVersion);
        }

        /**
         * Calls execSQL directly, so any SQLException reaches the catch in onUpgrade.
         */
        private static void executeStatements(SQLiteDatabase db, List<String> statements) {
            for (String statement : statements) {
                db.execSQL(statement);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // NEW COLUMNS:
            List<String> newStatements = CompositeMeasurement.getUpgradeStatements(
                    newVersion, oldVersion, "composite_measurements",
                    DatabaseConfig.NO_SESSION_SUFFIXES
            );

            // These statement lists are built outside the try, so only a failure while executing
            // them leads to the fallback.
            newStatements.addAll(ReportFields.getPropertyList(newVersion, oldVersion, "composite_measurements",
                    DatabaseConfig.NO_SESSION_SUFFIXES));

            // Tables are migrated in a fixed order. A failure part way through leaves the earlier
            // statements applied, and the catch then discards them by dropping every table.
            try {
                executeStatements(db, newStatements);

                // Wifi scan handling
                List<String> schema
                        = WifiScan.getUpgradeStatements(
                        newVersion, oldVersion, "wifi_scan",
                        DatabaseConfig.NO_SESSION_SUFFIXES);
                executeStatements(db, schema);

                // Cell scan handling
                schema = CellInfoSource.getUpgradeStatements(newVersion, oldVersion,
                        "cell_scan",
                        DatabaseConfig.NO_SESSION_SUFFIXES);
                executeStatements(db, schema);

                // Network type table handling
                schema = DataUsageSchema.createTableStatements(newVersion, oldVersion,
                        "network_type_hour", DatabaseConfig.NO_SESSION_SUFFIXES);
                executeStatements(db, schema);

                schema = DataUsageSchema.createTableStatements(newVersion, oldVersion,
                        "network_type_day", DatabaseConfig.NO_SESSION_SUFFIXES);
                executeStatements(db, schema);

                // Data use table handling
                schema = ThroughputSchema.createTableStatements(newVersion, oldVersion,
                        "data_use_hour", DatabaseConfig.NO_SESSION_SUFFIXES);
                executeStatements(db, schema);

                schema = ThroughputSchema.createTableStatements(newVersion, oldVersion,
                        "data_use_day", DatabaseConfig.NO_SESSION_SUFFIXES);
                executeStatements(db, schema);

            } catch (SQLException ex) {
                // Drops all seven tables, whatever had already succeeded, and rebuilds them empty
                // through onCreate, so every stored measurement and summary is lost.
                final int TABLE_COUNT = 7;
                String[] tables = new String[TABLE_COUNT];
                tables[0] = "wifi_scan";
                tables[1] = "cell_scan";
                tables[2] = "composite_measurements";
                tables[3] = "network_type_hour";
                tables[4] = "network_type_day";
                tables[5] = "data_use_hour";
                tables[6] = "data_use_day";

                for (int tableInd = 0; tableInd < TABLE_COUNT; tableInd++) {
                    String table = tables[tableInd];
                    DatabaseUtil.execSafely(db, "drop table if exists " + table);

                }

                // Run regular on create statements to guarantee data quality from here on.
                onCreate(db);
            }

        }

    }
}
