package com.raltatia.datacollection.routines;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.events.EventRoutine;
import com.raltatia.datacollection.measurements.callbacks.ListenerMeasurement;
import com.raltatia.datacollection.measurements.callbacks.MeasurementKind;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.schedules.DelayedSchedule;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.schedules.OneShotRoutineSchedule;
import com.raltatia.datacollection.schedules.OneShotSchedule;
import com.raltatia.datacollection.schedules.PeriodicRoutineSchedule;
import com.raltatia.datacollection.schedules.PeriodicSchedule;
import com.raltatia.datacollection.schedules.Schedule;
import com.raltatia.datacollection.schedules.ScheduleGroup;
import com.raltatia.datacollection.schedules.RoutineSchedule;
import com.raltatia.datacollection.schedules.SessionSchedule;
import com.raltatia.datacollection.schedules.timebased.AlarmDatabase;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseProvider;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Class to handle storage and retrieval of serialized routines in the database.
 */
public class RoutineStore implements DatabaseProvider {
    /**
     * Single shared instance, created lazily in getInstance together with the static database
     * handle.
     */
    private static volatile RoutineStore instance;

    // Name of both the database and its table
    private static final String TABLE_NAME = "routines";

    /**
     * Columns of the routines table.
     * <p/>
     * A routine is stored in multiple rows, one for each event, schedule or measurement it involves.
     * <p/>
     * The row is flagged as interrupted depending on several criteria in the routine definition
     */
    public enum RoutineColumn implements ColumnDefinition {
        /**
         * The routine name
         */
        NAME(String.class, 4000),
        /**
         * The version of the routine
         */
        VERSION(Integer.class, 4000),
        /**
         * The event (One of EventScheduler.RoutineEvent)
         */
        EVENT(String.class, 4000),
        /**
         * For a delayed or periodic event: The time to wait for
         */
        PDC_DELAY(Integer.class, 4000),
        /**
         * For a periodic event: The period of the schedule
         */
        PDC_PERIOD(Integer.class, 4000),

        /**
         * Currently unused
         */
        PDC_WAKE(Integer.class, 4000),
        /**
         * Flags the rows that belong to a session schedule
         */
        SESSION(Integer.class, 4000),
        /**
         * A routine can be invoked as a schedule
         */
        SCHEDULE(String.class, 4000),
        /**
         * When the row here represent an event that can interrupt a session waiting for other events
         */
        INTERRUPTER(Integer.class, 4000),
        /**
         * Whether the routine is waiting for the event of this row
         */
        IS_WAITING(Integer.class, 4024),
        /**
         * For measurement rows this will be the name of the measurement type
         */
        MEASUREMENT(String.class, 4000),
        /**
         * Measurement results are to be saved
         */
        SAVE(Boolean.class, 4023),
        /**
         * Whether the measurement is a listener measurement that must be registered
         */
        LISTENER_REQD(Integer.class, 4002),
        /**
         * Reflects whether this routine has been interrupted
         */
        INTERRUPTED(Integer.class, 4000),

        /**
         * A unix timestamp (ms)
         */
        LAST_RUN(Integer.class, 4025);

        /**
         * Schema version in which this column first appears. The upgrade statements are built from
         * these values, and the largest one should match the version passed to the helper at
         * construction (4025).
         */
        final int version;
        final Class valueType;

        RoutineColumn(Class valueType, int version) {
            this.valueType = valueType;
            this.version = version;
        }

        @Override
        public final String getColumnName() {
            return name();
        }

        @Override
        public final Class getColumnType() {
            return valueType;
        }

        @Override
        public final int getVersion() {
            return version;
        }

        public static List<String> getUpgradeSql(int newVersion, int oldVersion, String tableName) {
            return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, RoutineColumn.values(),
                    DatabaseUtil.DatabaseConfig.NO_SESSION_SUFFIXES);
        }
    }

    private static RoutinesDbHelper dbHelper;
    static volatile SQLiteDatabase database;
    static EnumSet<MeasurementLauncher.MeasurementType> videoTestTypes =
            EnumSet.of(MeasurementLauncher.MeasurementType.CORE_X_NETFLIX_MEDIA_PLAYER_VIDEOTEST,
                    MeasurementLauncher.MeasurementType.CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST,
                    MeasurementLauncher.MeasurementType.CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST,
                    MeasurementLauncher.MeasurementType.CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST,
                    MeasurementLauncher.MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST,
                    MeasurementLauncher.MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST);

    private RoutineStore() {
        dbHelper = new RoutinesDbHelper(DataCollectionApp.context);
    }

    /**
     * Access the singular instance of the provider
     *
     * @return The singleton instance
     */
    public static RoutineStore getInstance() {
        // The instance and the database are checked separately because either may still be null.
        // The constructor sets the static dbHelper, so the instance must be created before
        // getWritableDatabase is called.
        if (database == null || instance == null) {
            synchronized (RoutineStore.class) {
                if (instance == null) {
                    instance = new RoutineStore();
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
        return database;
    }

    // Quotes a value as an SQL string literal so that quotes inside it cannot alter the statement
    private static String sqlLiteral(String value) {
        // A null value is turned into the text "null" by String.valueOf before quoting, so a null
        // name matches rows named "null", not rows with a NULL name.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * For each event in the group, writes a REFRESH_BASE_ROUTINES row whose SCHEDULE is that
     * event, plus a measurement row that fires on that event.
     */
    private static void insertScheduleRoutines(Routine routine, ScheduleGroup scheduleGroup, ContentValues commonValues) {
        // We insert an entry for each event.
        for (EventScheduler.RoutineEvent event : scheduleGroup.events) {
            ContentValues values = new ContentValues(commonValues);
            values.put(RoutineColumn.EVENT.name(), EventScheduler.RoutineEvent.REFRESH_BASE_ROUTINES.name());
            values.put(RoutineColumn.SCHEDULE.name(), event.name());
            database.insert(TABLE_NAME, null, values);
            insertMeasurementRoutine(routine, commonValues, event.name());
        }
    }

    static void saveRoutine(Routine routine) {
        database.beginTransaction();
        // Existing rows for this name are deleted inside the same transaction, so saving a routine
        // again replaces its rows rather than adding to them.
        DatabaseUtil.execSafely(database, "delete from " + TABLE_NAME + " where " + RoutineColumn.NAME + " = " + sqlLiteral(routine.name) + ";");
        ContentValues commonValues = new ContentValues();
        commonValues.put(RoutineColumn.NAME.name(), routine.name);
        commonValues.put(RoutineColumn.SAVE.name(), routine.save);

        Schedule schedule = routine.schedule;
        if (routine.schedule instanceof ScheduleGroup) {
            insertScheduleRoutines(routine, (ScheduleGroup) schedule, commonValues);
        } else if (routine.schedule instanceof DelayedSchedule) {
            DelayedSchedule delayedSchedule = (DelayedSchedule) schedule;
            ContentValues values = new ContentValues(commonValues);
            values.put(RoutineColumn.EVENT.name(), delayedSchedule.event.name());
            values.put(RoutineColumn.PDC_DELAY.name(), delayedSchedule.delay);
            // Any DelayedSchedule that is not a OneShotSchedule is cast to PeriodicSchedule below,
            // so another subclass would throw ClassCastException. The SCHEDULE column records
            // which kind it was.
            boolean oneShot = delayedSchedule instanceof OneShotSchedule;
            String nextEvent = (oneShot
                    ? EventScheduler.RoutineEvent.ONE_SHOT
                    : EventScheduler.RoutineEvent.PERIODIC).name();
            values.put(RoutineColumn.SCHEDULE.name(), nextEvent);
            // PDC_PERIOD stays NULL for one-shot rows. appendSchedules and the upgrade query treat
            // a missing or non-positive period as not periodic.
            if (!oneShot) {
                values.put(RoutineColumn.PDC_PERIOD.name(), ((PeriodicSchedule) delayedSchedule).period);
            }
            database.insert(TABLE_NAME, null, values);
            // Waiting events start at IS_WAITING 0, meaning tracked but not waiting. Queries use
            // ">=0" to select tracked rows, and a NULL value excludes a row from waiting logic
            // altogether.
            insertWaitingEvents(commonValues, delayedSchedule.waitingEvents);
            insertMeasurementRoutine(routine, commonValues, nextEvent);
        } else if (routine.schedule instanceof SessionSchedule) {
            // Session rows carry the routine's measurement type, so the session's trigger and
            // follow-on events can later be matched to it.
            insertInterrupterRoutines(((SessionSchedule) schedule).routine, RoutineColumn.SESSION, commonValues, routine.getMeasurement());
        }

        for (EventRoutine interrupter : routine.interrupters) {
            insertInterrupterRoutines(interrupter, RoutineColumn.INTERRUPTER, commonValues, null);
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    private static void insertMeasurementRoutine(Routine routine, ContentValues commonValues, String nextEvent) {
        ContentValues values = new ContentValues(commonValues);
        values.put(RoutineColumn.EVENT.name(), nextEvent);
        values.put(RoutineColumn.MEASUREMENT.name(), routine.getMeasurement().getMeasurementType().name());
        // Stored as 1 or 0. getMeasurementsByInterrupted only returns rows where this is 1.
        values.put(RoutineColumn.LISTENER_REQD.name(), routine.getMeasurement() instanceof ListenerMeasurement ? 1 : 0);
        database.insert(TABLE_NAME, null, values);
    }

    private static void insertWaitingEvents(ContentValues commonValues, List<EventScheduler.RoutineEvent> waitingEvents) {
        for (EventScheduler.RoutineEvent waitingEvent : waitingEvents) {
            ContentValues values = new ContentValues(commonValues);
            values.put(RoutineColumn.EVENT.name(), waitingEvent.name());
            values.put(RoutineColumn.IS_WAITING.name(), 0);
            database.insert(TABLE_NAME, null, values);
        }
    }

    /**
     * Set the routine as waiting or not waiting
     *
     * @param routineName  The name of the routine
     * @param routineEvent the event that triggered the change in waiting status
     * @param waiting      the waiting status being defined true -> yes false -> no
     */
    public static void setWaiting(String routineName, EventScheduler.RoutineEvent routineEvent, boolean waiting) {
        ContentValues values = new ContentValues();
        values.put(RoutineColumn.IS_WAITING.name(), waiting ? 1 : 0);
        // Setting waiting to true marks only the row for routineEvent. Setting it to false clears
        // every tracked row of the routine. Rows whose IS_WAITING is NULL fail ">=0" and are never
        // touched.
        String where = RoutineColumn.NAME + "=" + sqlLiteral(routineName) + " AND " +
                RoutineColumn.IS_WAITING + ">=0 " +
                (waiting ? "AND " + RoutineColumn.EVENT + "='" + routineEvent + "'" : "");
        // Update the events and their dependencies in this routine
        database.update(TABLE_NAME, values, where, null);
    }

    /**
     * @param routineName The name of the routine
     * @return The events we are waiting on for this routine
     */

    public static List<EventScheduler.RoutineEvent> getEventsForRoutine(String routineName) {
        List<EventScheduler.RoutineEvent> events = new ArrayList<EventScheduler.RoutineEvent>();
        Cursor cursor = database.rawQuery("select " + RoutineColumn.EVENT +
                " from " + TABLE_NAME + " where " + RoutineColumn.NAME + "=" + sqlLiteral(routineName) + " and " +
                RoutineColumn.IS_WAITING + ">=0", null);
        if (cursor.moveToFirst()) {
            do {
                // valueOf throws IllegalArgumentException if a stored event name is not a
                // RoutineEvent constant. Every tracked row must hold a valid event name.
                events.add(EventScheduler.RoutineEvent.valueOf(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return events;
    }

    /**
     * @return The events that are currently being waited for
     */

    public static List<EventScheduler.RoutineEvent> getWaitingEvents() {
        List<EventScheduler.RoutineEvent> events = new ArrayList<EventScheduler.RoutineEvent>();
        Cursor cursor = database.rawQuery("select " + RoutineColumn.EVENT +
                " from " + TABLE_NAME + " where " + RoutineColumn.IS_WAITING + "=1", null);
        if (cursor.moveToFirst()) {
            do {
                events.add(EventScheduler.RoutineEvent.valueOf(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return events;
    }

    /**
     * @param event The event to check
     * @return Whether any row with a waiting status exists for the event
     */
    public static boolean isEventWaiting(EventScheduler.RoutineEvent event) {
        // count(*)>0 evaluates to 0 or 1, so comparing with 1 gives the boolean. The condition
        // counts rows with any non-empty status, including 0, not just rows that are waiting.
        SQLiteStatement smt = database.compileStatement(
                "select count(*)>0 from " + TABLE_NAME +
                        " where " + RoutineColumn.IS_WAITING + " is not null " +
                        "AND " + RoutineColumn.IS_WAITING + "<>'' " +
                        "AND " + RoutineColumn.EVENT + "='" + event + "'");
        try {
            return smt.simpleQueryForLong() == 1;
        } finally {
            smt.close();
        }
    }

    /**
     * @param schedule  The event to find the waiting routine names for
     * @return List containing routine names that match the event
     */
    public static List<String> getRoutineNamesForEvent(EventScheduler.RoutineEvent schedule) {
        List<String> results = new ArrayList<String>();
        // PERIODIC never yields routine names here. The list is empty for it.
        if (schedule != EventScheduler.RoutineEvent.PERIODIC) {
            Cursor cursor = database.rawQuery("select " + RoutineColumn.NAME +
                    " from " + TABLE_NAME + " where " +
                    RoutineColumn.EVENT + " = '" + schedule + "' and " + RoutineColumn.IS_WAITING + " = 1 " +
                    " group by 1;", null);
            if (cursor.moveToFirst()) {
                do {
                    results.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return results;
    }

    /**
     * This method handles serialization for the scenario where an event is treated as an interrupter.
     * <p/>
     * Rows are written for the event itself and for each of its dependent events.
     *
     * @param interrupter      The EventRoutine that represents the routine that must interrupt, and the routines required
     *                         to wait for.
     * @param interrupterValue The column to flag for this eventRoutine {SESSION, INTERRUPTER}
     * @param commonValues     The set of values to insert. Use a copy of the map for each insert
     */
    private static void insertInterrupterRoutines(EventRoutine interrupter, RoutineColumn interrupterValue,
                                                  ContentValues commonValues, MeasurementKind measurementKind) {
        ContentValues values = new ContentValues(commonValues);
        values.put(RoutineColumn.EVENT.name(), interrupter.event.name());
        // The boolean is stored as 1. Trigger rows get INTERRUPTER/SESSION = 1, and
        // dependent-event rows get 0 further down. Queries rely on this split, e.g.
        // getInterrupterEvents (=1) and getInterrupterSchedules (=0).
        values.put(interrupterValue.name(), true);
        if (measurementKind != null) {
            values.put(RoutineColumn.MEASUREMENT.name(), measurementKind.getMeasurementType().name());
        }
        database.insert(TABLE_NAME, null, values);
        values = new ContentValues(commonValues);
        // Asks for the base routines to be refreshed once the interrupter's own event has been
        // seen.
        values.put(RoutineColumn.EVENT.name(), EventScheduler.RoutineEvent.REFRESH_BASE_ROUTINES.name());
        values.put(RoutineColumn.SCHEDULE.name(), interrupter.event.name());
        database.insert(TABLE_NAME, null, values);

        // Each following event in the interrupter has its own rows
        for (EventScheduler.RoutineEvent followingEvent : interrupter.dependentEvents) {
            values = new ContentValues(commonValues);
            values.put(RoutineColumn.EVENT.name(), followingEvent.name());
            // This defines this event as part of the dependency
            values.put(RoutineColumn.SCHEDULE.name(), interrupter.event.name());
            database.insert(TABLE_NAME, null, values);

            values = new ContentValues(commonValues);
            values.put(RoutineColumn.EVENT.name(), followingEvent.name());
            // Marks the dependent event with 0. In updateInterrupted, a 0 row resets the whole
            // routine to not interrupted when its event arrives.
            values.put(interrupterValue.name(), false);
            if (measurementKind != null) {
                values.put(RoutineColumn.MEASUREMENT.name(), measurementKind.getMeasurementType().name());
            }
            database.insert(TABLE_NAME, null, values);
            // We insert an instruction to refresh the base routine tables after the event is encountered.
            values = new ContentValues(commonValues);
            values.put(RoutineColumn.EVENT.name(), EventScheduler.RoutineEvent.REFRESH_BASE_ROUTINES.name());
            values.put(RoutineColumn.SCHEDULE.name(), followingEvent.name());
            database.insert(TABLE_NAME, null, values);
        }
    }

    /**
     * @return List of measurements to be run
     */
    static List<MeasurementTask> getMeasurementsForEvent(EventScheduler.RoutineEvent event) {
        List<MeasurementTask> results = new ArrayList<MeasurementTask>();
        Cursor cursor = database.rawQuery(
                "select " + RoutineColumn.NAME + ", " + RoutineColumn.MEASUREMENT + ", " + RoutineColumn.SESSION + ", " +
                        RoutineColumn.SAVE +
                        " from " + TABLE_NAME + " where " +
                        RoutineColumn.EVENT + " = '" + event + "' and " +
                        RoutineColumn.MEASUREMENT + " is not null " +
                        " and (" + RoutineColumn.INTERRUPTED + " <> 1 or " + RoutineColumn.INTERRUPTED + " is null );", null);
        if (cursor.moveToFirst()) {
            do {
                // SESSION is passed as text, "1" for session rows or null otherwise. SAVE is read
                // as an int, so only a stored 1 means save.
                results.add(new MeasurementTask(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3) == 1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * @return Schedules for the events whose interrupter flag is 0
     */
    static List<RoutineSchedule> getInterrupterSchedules() {
        List<RoutineSchedule> results = new ArrayList<RoutineSchedule>();
        Cursor cursor = database.rawQuery("select " + RoutineColumn.EVENT +
                " from " + TABLE_NAME + " where " +
                RoutineColumn.INTERRUPTER + " = 0 " +
                " group by 1 ;", null);
        if (cursor.moveToFirst()) {
            do {
                results.add(new RoutineSchedule(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * Appends a schedule for each row: periodic when the period is positive, otherwise one-shot.
     *
     * @param cursor Of routine Schedule intervals
     */
    static List<RoutineSchedule> appendSchedules(List<RoutineSchedule> results, Cursor cursor) {
        if (cursor.moveToFirst()) {
            do {
                // getLong returns 0 for a NULL period, so rows without a period become one-shot
                // schedules.
                long period = cursor.getLong(2);
                if (period > 0) {
                    results.add(new PeriodicRoutineSchedule(cursor.getString(0), cursor.getLong(1), period));
                } else {
                    results.add(new OneShotRoutineSchedule(cursor.getString(0), cursor.getLong(1)));
                }
            } while (cursor.moveToNext());
        }
        return results;
    }

    /**
     * Filter for the SQL query
     */
    enum InterruptedFilter {
        /**
         * All components of the routine are interrupted
         */
        INTERRUPTED,
        /**
         * No component of the routine is interrupted
         */
        NOT_INTERRUPTED
    }

    /**
     * Used for schedule events where we need to get the measurement routines associated with it
     *
     * @return Listener measurements matching the filter.
     */
    public static List<MeasurementTask> getMeasurementsByInterrupted(InterruptedFilter interruptedFilter) {
        List<MeasurementTask> results = new ArrayList<MeasurementTask>();
        // INTERRUPTED keeps measurements whose rows are all 1. min ignores NULLs, so rows with a
        // mix of 1 and NULL qualify. NOT_INTERRUPTED keeps measurements with no row set to 1,
        // including those with every row NULL.
        String groupBy = interruptedFilter == InterruptedFilter.INTERRUPTED ?
                " having (min(" + RoutineColumn.INTERRUPTED + ")=1 and min(" + RoutineColumn.INTERRUPTED + ") is not null) "
                : " having (max(" + RoutineColumn.INTERRUPTED + ")=0 or max(" + RoutineColumn.INTERRUPTED + ") is  null) ";
        String query = "select " + RoutineColumn.MEASUREMENT +
                " from " + TABLE_NAME + " where " +
                RoutineColumn.MEASUREMENT + " is not null " +
                " and " + RoutineColumn.LISTENER_REQD + " = 1 " +
                " and " + RoutineColumn.LISTENER_REQD + " is not null " +
                " group by 1 " + groupBy + ";";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                // These tasks carry only the measurement type. The routine name is empty and the
                // session is null.
                results.add(new MeasurementTask("", cursor.getString(0), null, false));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * @return Returns all events registered as interrupters
     */

    public static List<String> getInterrupterEvents() {
        List<String> interrupterIntents = new ArrayList<String>();
        Cursor cursor = database.rawQuery("select " + RoutineColumn.EVENT +
                " from " + TABLE_NAME + " where " + RoutineColumn.INTERRUPTER +
                " is not null " +
                " and " + RoutineColumn.INTERRUPTER + " = 1 " +
                " group by 1 ;", null);
        if (cursor.moveToFirst()) {
            do {
                interrupterIntents.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return interrupterIntents;
    }

    /**
     * @return All events that have a delay set
     */

    public static List<String> getEventsWithDelay() {
        List<String> delayIntents = new ArrayList<String>();
        Cursor cursor = database.rawQuery("select " + RoutineColumn.EVENT +
                " from " + TABLE_NAME + " where " + RoutineColumn.PDC_DELAY +
                " is not null " +
                " group by 1 ;", null);
        if (cursor.moveToFirst()) {
            do {
                delayIntents.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return delayIntents;
    }

    /**
     * Defines if we must evaluate this event for interruption of the existing sessions,
     * i.e. whether the event has an interrupter flag set.
     *
     * @param event The event to match against.
     * @return flag to indicate if it should be evaluated
     */
    public static boolean hasInterrupterFlag(EventScheduler.RoutineEvent event) {
        boolean result = false;

        // max over INTERRUPTER is NULL when no row for the event has the column set, and then the
        // method returns false.
        SQLiteStatement stm = database.compileStatement("select max(interrupter) from " + TABLE_NAME +
                " where event ='" + event + "'");
        String maxResult;
        try {
            maxResult = stm.simpleQueryForString();
        } finally {
            stm.close();
        }
        if (maxResult != null) {
            // Either 1 (trigger) or 0 (dependent event) counts as a flag. Only a missing value
            // means the event plays no part in interruption.
            result = maxResult.equals("1") || maxResult.equals("0");
        }
        return result;
    }

    /**
     * Non-static inner class, so it can only be created through a RoutineStore instance.
     */
    public class UpdateResult {
        final boolean interruptedChanged, notInterruptedChanged;

        UpdateResult(boolean interruptedChanged, boolean notInterruptedChanged) {
            this.interruptedChanged = interruptedChanged;
            this.notInterruptedChanged = notInterruptedChanged;
        }
    }


    /**
     * This method is used to define which routines are interrupted and not interrupted
     * by the given event.
     *
     * @param event The name of the event that occurred
     */

    public final UpdateResult updateInterrupted(String event) {
        ContentValues values = new ContentValues();
        values.put(RoutineColumn.INTERRUPTED.name(), 1);
        // Marks every row of each routine that has this event as a trigger (INTERRUPTER = 1). Rows
        // with INTERRUPTER = 0 are left as they are.
        int interruptedChanged = database.update(TABLE_NAME, values, RoutineColumn.NAME + " in (" +
                "select " + RoutineColumn.NAME + " from " + TABLE_NAME +
                " where " + RoutineColumn.EVENT + " = " + sqlLiteral(event) +
                " AND " + RoutineColumn.INTERRUPTER + " = 1) " +
                "AND (" + RoutineColumn.INTERRUPTER + " <> 0 or " + RoutineColumn.INTERRUPTER + " is null)", null);
        values = new ContentValues();
        values.put(RoutineColumn.INTERRUPTED.name(), 0);
        // Runs after the first update, so a routine where this event is both trigger and dependent
        // ends up fully 0. Every row of that routine is reset, including its trigger rows.
        int notInterruptedChanged = database.update(TABLE_NAME, values, RoutineColumn.NAME + " in (" +
                "select " + RoutineColumn.NAME + " from " + TABLE_NAME +
                " where " + RoutineColumn.EVENT + " = " + sqlLiteral(event) +
                " AND " + RoutineColumn.INTERRUPTER + " = 0) ", null);
        // Each flag reports whether its update changed at least one row.
        return new UpdateResult(interruptedChanged > 0, notInterruptedChanged > 0);
    }

    /**
     * Retrieves the schedules whose routines are all interrupted, including the periodic ones.
     *
     * @return The list of schedules
     */
    public static List<RoutineSchedule> getSchedules() {
        List<RoutineSchedule> results = new ArrayList<RoutineSchedule>();
        Cursor cursor = database.rawQuery("select " + RoutineColumn.SCHEDULE +
                " from " + TABLE_NAME + " where " + RoutineColumn.SCHEDULE +
                " is not null " +
                " and " + RoutineColumn.SCHEDULE + " <>'" + EventScheduler.RoutineEvent.PERIODIC.name() + "'" +
                " group by " + RoutineColumn.SCHEDULE + " having min(" + RoutineColumn.INTERRUPTED + ") = 1 ;", null);
        if (cursor.moveToFirst()) {
            do {
                results.add(new RoutineSchedule(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Periodic schedules are read separately together with their delay and period
        cursor = database.rawQuery("select " + RoutineColumn.NAME + ", " + RoutineColumn.PDC_DELAY + ", " + RoutineColumn.PDC_PERIOD +
                "  from " + TABLE_NAME + " where " + RoutineColumn.SCHEDULE +
                " is not null " +
                " and " + RoutineColumn.SCHEDULE + " ='" + EventScheduler.RoutineEvent.PERIODIC.name() + "'" +
                " and " + RoutineColumn.INTERRUPTED + " = 1 ;", null);
        if (cursor.moveToFirst()) {
            do {
                results.add(new PeriodicRoutineSchedule(cursor.getString(0), cursor.getLong(1), cursor.getLong(2)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * Get measurement tasks for session measurement.
     */
    public static List<MeasurementTask> getSessionMeasurements() {
        List<MeasurementTask> results = new ArrayList<MeasurementTask>();
        Cursor cursor = database.rawQuery("select " + RoutineColumn.NAME + ", " + RoutineColumn.MEASUREMENT + " from " + TABLE_NAME +
                        " where " + RoutineColumn.MEASUREMENT + " is not null " +
                        " AND " + RoutineColumn.SESSION + "=1" +
                        " group by " + RoutineColumn.MEASUREMENT + " having min(" + RoutineColumn.INTERRUPTED + ") = 1 ;",
                null);
        if (cursor.moveToFirst()) {
            do {
                results.add(new MeasurementTask(cursor.getString(0), cursor.getString(1), "1", false));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * Get routines by requested eventName
     *
     * @param eventName Name of the event
     */
    public static List<String> getRoutineNamesByEvent(String eventName) {
        List<String> results = new ArrayList<String>();
        Cursor cursor = database.rawQuery("select " + RoutineColumn.NAME +
                " from " + TABLE_NAME + " where " + RoutineColumn.EVENT +
                " is not null " +
                " AND " + RoutineColumn.EVENT + "=" + sqlLiteral(eventName) +
                " group by 1;", null);
        if (cursor.moveToFirst()) {
            do {
                results.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * Update last time routine was run for name.
     *
     * @param routineName Name of the routine
     * @param lastRun     Time when last run of the routine happened (unix timestamp ms).
     */
    public static void setLastRun(String routineName, long lastRun) {
        ContentValues values = new ContentValues();
        values.put(RoutineColumn.LAST_RUN.name(), lastRun);
        database.update(TABLE_NAME, values, RoutineColumn.NAME + " = " + sqlLiteral(routineName), null);
    }

    public static void clearRoutines() {
        DatabaseUtil.execSafely(database, "delete from " + TABLE_NAME);
        // The autoincrement counter is reset as well, so _id values start again after clearing.
        DatabaseUtil.resetAutoIncrement(database, TABLE_NAME);
    }

    private class RoutinesDbHelper extends SQLiteOpenHelper {

        RoutinesDbHelper(Context context) {
            // The database file is named after the table. This version must equal the largest
            // column version in RoutineColumn, or new columns are not created on upgrade.
            super(context, TABLE_NAME, null, 4025);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "create table " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    DatabaseUtil.buildColumnDefinitions(RoutineColumn.values(), DatabaseUtil.DatabaseConfig.NO_SESSION_SUFFIXES) +
                    " )";
            DatabaseUtil.execSafely(db, sql);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade reuses the upgrade path, with the versions passed in the same order.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (String statement : RoutineColumn.getUpgradeSql(newVersion, oldVersion, TABLE_NAME)) {
                DatabaseUtil.execSafely(db, statement);
            }

            // LAST_RUN was added in 4025. For earlier databases it is derived from alarm creation
            // times. For example, a last create time of 1,000,000 ms and a period of 60,000 ms
            // give a LAST_RUN of 940,000 ms.
            if (oldVersion < 4025) {
                // Get map of last timestamps for each routine alarm by routine name.
                AlarmDatabase.getInstance();
                Map<String, Long> times = AlarmDatabase.getLastCreateTimes();
                for (String name : times.keySet()) {
                    long lastCreateTime = times.get(name);

                    // Set the last run of the routine to (last request - period).
                    Long period = null;
                    try {
                        // Get period column value for the routine name.
                        SQLiteStatement stm = db.compileStatement("select " + RoutineColumn.PDC_PERIOD.name()
                                + " from " + TABLE_NAME
                                + " where " + RoutineColumn.NAME + "=" + sqlLiteral(name) + " AND "
                                + RoutineColumn.PDC_PERIOD + ">0");
                        // If no row has a positive period, simpleQueryForLong throws
                        // SQLiteDoneException, which is a subclass of SQLiteException. The name is
                        // then skipped, so only periodic routines get a LAST_RUN.
                        try {
                            period = stm.simpleQueryForLong();
                        } finally {
                            stm.close();
                        }
                    } catch (SQLiteException e) {
                        continue;
                    }

                    if (period != null) {
                        ContentValues values = new ContentValues(1);
                        values.put(RoutineColumn.LAST_RUN.name(), lastCreateTime - period);
                        // Every row of the routine gets the same LAST_RUN.
                        db.update(TABLE_NAME, values, RoutineColumn.NAME + " = " + sqlLiteral(name), null);
                    }
                }
            }
        }
    }
}
