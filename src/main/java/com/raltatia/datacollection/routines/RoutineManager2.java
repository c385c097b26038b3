/*
 * Runs data-collection routines when an event fires, reading routine rows from the routines SQLite
 * table and caching the results in synchronized maps keyed by event or by routine name.
 * performTasksForEvent2 is the entry point: it checks the session, then handles event-driven
 * routines, refresh set-up, continuous-monitor interruption, overdue boot routines and waiting
 * one-shots, and finally hands each matching schedule to EventScheduler. Measurements reach
 * MeasurementLauncher through runRoutineMeasurements, which defers a routine by marking it waiting
 * on its first non-monitor event. addRoutine and deleteAll empty every cache through clearCaches,
 * while deleteRoutine empties only some of them, so cached answers can outlive changes made any
 * other way.
 */
package com.raltatia.datacollection.routines;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.text.TextUtils;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.config.MeasurementConfig;
import com.raltatia.datacollection.config.ConfigHolder;
import com.raltatia.datacollection.session.SessionChecker;
import com.raltatia.datacollection.measurements.callbacks.ListenerMeasurement;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementSpec;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.deviceinfo.DeviceInfo;
import com.raltatia.datacollection.schedules.DelayedSchedule;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.schedules.PeriodicSchedule;
import com.raltatia.datacollection.schedules.RoutineSchedule;
import com.raltatia.datacollection.schedules.Schedule;
import com.raltatia.datacollection.schedules.timebased.AlarmDatabase;
import com.raltatia.datacollection.schedules.timebased.OneShotReceiver;
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;
import com.raltatia.datacollection.storage.DatabaseUtil;
import com.raltatia.datacollection.storage.IntentFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Manages one-shot, periodic, and event routines.
 */
@SuppressWarnings({"TypeMayBeWeakened", "ClassWithTooManyMethods"})
public class RoutineManager2 implements RoutineOperations {

    // cache to reduce the number of db queries each clock-tick on a large set of routines
    private final Map<EventScheduler.RoutineEvent, List<RoutineSchedule>> schedulesByEvent;
    // Keyed by routine name, not by event: each value is the list of events that routine depends
    // on, filled lazily in runRoutineMeasurements from RoutineStore.getEventsForRoutine.
    private final Map<String, List<EventScheduler.RoutineEvent>> routineNamesByEvent;

    // Caches RoutineStore.hasInterrupterFlag per event; handleContinuousMonitors reads it to
    // decide whether an event can change the interrupted state of routines.
    private final Map<EventScheduler.RoutineEvent, Boolean> periodicFlagsByEvent;
    // each EventScheduler.RoutineEvent has a list of routines to run.
    private final Map<EventScheduler.RoutineEvent, List<MeasurementTask>> measurementsByEvent;
    // Routine name to the measurement tasks built from its PERIODIC or ONE_SHOT rows; an empty
    // list is cached too, so a routine with no rows is not queried again until the entry is
    // removed.
    private final Map<String, List<MeasurementTask>> measurementsByName;
    // True means some routine is waiting on the event; runRoutineMeasurements sets it to TRUE
    // whenever it defers a routine, so the next runEventSchedules call for that event skips the
    // database check.
    private final Map<EventScheduler.RoutineEvent, Boolean> oneShotFlagsByEvent;
    // Only positive alarm lookups are stored here, so a routine without an alarm is looked up in
    // AlarmDatabase on every run.
    private final Map<String, Boolean> measurementFlagsByName;

    // Used only for updateInterrupted and as a parameter for startStopContinuousMonitors2; all
    // other queries go through RoutineStore's static members.
    RoutineStore routineDatabase;
    // Schedules
    private AlarmDatabase alarmScheduler;
    private MeasurementLauncher measurementRunner;
    private EventScheduler eventScheduler;

    // Private so that the only instance is the one built by InstanceHolder.
    private RoutineManager2()
    {
        // The synchronized wrappers make each single get or put atomic, but the get, query, put
        // sequences below are not atomic as a whole, so two threads can both miss the cache and
        // both query the database, and the last put wins.
        schedulesByEvent = Collections.synchronizedMap(new HashMap<>());
        routineNamesByEvent = Collections.synchronizedMap(new HashMap<>());
        periodicFlagsByEvent = Collections.synchronizedMap(new HashMap<>());
        measurementsByEvent = Collections.synchronizedMap(new HashMap<>());
        measurementsByName = Collections.synchronizedMap(new HashMap<>());
        oneShotFlagsByEvent = Collections.synchronizedMap(new HashMap<>());
        measurementFlagsByName = Collections.synchronizedMap(new HashMap<>());

        routineDatabase = RoutineStore.getInstance();
        alarmScheduler = AlarmDatabase.getInstance();
        measurementRunner = new MeasurementLauncher();
        eventScheduler = new EventScheduler();
    }

    // Holder idiom: the instance is built when InstanceHolder is first initialized, which the JVM
    // does once and thread-safely on the first call.
    public static RoutineManager2 getInstance()
    {
        return RoutineManager2.InstanceHolder.instance;
    }

    /**
     * Run one-shot routines
     */
    private void runEventSchedules(EventScheduler.RoutineEvent event)
    {
        // RUN ONE_SHOTS
        // * Check if this event is waiting.
        Boolean isEventWaiting = oneShotFlagsByEvent.get(event);
        // Null means this event's waiting flag was never loaded; the database answer is cached
        // until clearCaches runs or a routine is marked waiting on this event.
        if (isEventWaiting == null) {
            isEventWaiting = RoutineStore.isEventWaiting(event);
            oneShotFlagsByEvent.put(event, isEventWaiting);
        }

        // Auto-unboxed; the value comes from the cache or from the store, never from a missing
        // entry, because a null was replaced just above.
        if (isEventWaiting) {
            // * Set waiting flag to false for all waiting routines, and run the routines.
            final List<String> names =
                    RoutineStore.getRoutineNamesForEvent(event);
            // Waiting flags are cleared in the database before the delayed run, so a routine that
            // is deferred again inside runRoutineMeasurements sets its own flag back to true.
            for (final String name : names) {
                RoutineStore.setWaiting(name, event, false);
            }

            Integer.valueOf(names.size());
            // * Wait two seconds, then run routines.
            final Runnable runnable = new Runnable()
            {
                public void run()
                {
                    for (final String name : names) {
                        // Each routine is re-checked from the start: if it still depends on a
                        // non-monitor event it is marked waiting again instead of measuring.
                        runRoutineMeasurements(name);
                    }
                }
            };
            // Each waiting event creates a new single-thread executor, shut down at once so its
            // thread ends after the delayed task has run; the routines run on that thread.
            final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
            // The two-second delay means these routines start after the event measurements below
            // have already been launched on the calling thread.
            worker.schedule(runnable, 2, TimeUnit.SECONDS);
            worker.shutdown();
        }

        // * Finally, do measurements.
        List<MeasurementTask> eventMeasurements = measurementsByEvent.get(event);
        if (eventMeasurements == null) {
            // Loaded once per event and cached, so the same MeasurementTask objects are reused
            // each time this event fires.
            eventMeasurements = RoutineStore.getMeasurementsForEvent(event);
            measurementsByEvent.put(event, eventMeasurements);
        }
        for (MeasurementTask measurement : eventMeasurements) {
            // The timestamp is reset on every launch because the cached task objects keep whatever
            // value the previous run left on them.
            measurement.timestamp = -1;
            MeasurementLauncher.startMeasurement(measurement);
        }
    }

    /**
     * Run periodic and event routines.
     */
    private void runEventTasks(EventScheduler.RoutineEvent event)
    {
        // A base-routine refresh first starts the monitor specs of all routines that are not
        // interrupted, before the schedules for the event are loaded.
        if (event == EventScheduler.RoutineEvent.REFRESH_BASE_ROUTINES) {
            startStopContinuousMonitors2(routineDatabase, RoutineStore.InterruptedFilter.NOT_INTERRUPTED);
        }

        // PERIODIC, ONE_SHOT and event
        List<RoutineSchedule> routines = schedulesByEvent.get(event);
        if (routines == null) {
            routines = new ArrayList<>();

            // Collects distinct schedule strings (group by 1) for non-interrupted routines on this
            // event, leaving out PERIODIC and ONE_SHOT, which the second query handles; the
            // explicit "is null" test is needed because NULL <> 1 is not true in SQL and would
            // drop rows with no interrupted value.
            final Cursor cursor = RoutineStore.database.rawQuery("select " + RoutineStore.RoutineColumn.SCHEDULE
                    + " from routines where "
                    + RoutineStore.RoutineColumn.EVENT + " = '" + event + "'"
                    + " and " + RoutineStore.RoutineColumn.SCHEDULE + " is not null "
                    + " and (" + RoutineStore.RoutineColumn.INTERRUPTED + " <> 1"
                    + " or " + RoutineStore.RoutineColumn.INTERRUPTED + " is null )"
                    + " and " + RoutineStore.RoutineColumn.SCHEDULE + " <> '" + EventScheduler.RoutineEvent.PERIODIC + "'"
                    + " and " + RoutineStore.RoutineColumn.SCHEDULE + " <> '" + EventScheduler.RoutineEvent.ONE_SHOT + "'"
                    + " group by 1 ;", null);
            if (cursor.moveToFirst()) {
                do {
                    // Each distinct schedule string becomes one RoutineSchedule, so several
                    // routines sharing a schedule string yield a single schedule.
                    routines.add(new RoutineSchedule(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();

            // Reads name, delay and period of the non-interrupted PERIODIC and ONE_SHOT routines
            // for this event; appendSchedules turns these rows into schedules and adds them to the
            // list from the first query.
            final Cursor periodic = RoutineStore.database.rawQuery(
                    "select " + RoutineStore.RoutineColumn.NAME + ", " + RoutineStore.RoutineColumn.PDC_DELAY
                            + ", " + RoutineStore.RoutineColumn.PDC_PERIOD + " "
                            + " from routines where "
                            + RoutineStore.RoutineColumn.EVENT + " = '" + event + "'"
                            + " and (" + RoutineStore.RoutineColumn.SCHEDULE + " = '" + EventScheduler.RoutineEvent.PERIODIC + "'"
                            + " OR " + RoutineStore.RoutineColumn.SCHEDULE + " = '" + EventScheduler.RoutineEvent.ONE_SHOT + "' ) "
                            + " and (" + RoutineStore.RoutineColumn.INTERRUPTED + " <> 1"
                            + " or " + RoutineStore.RoutineColumn.INTERRUPTED + " is null );"
                    , null);
            routines = RoutineStore.appendSchedules(routines, periodic);
            periodic.close();

            // Cached until clearCaches or deleteRoutine empties the map, so routines added to the
            // table by other paths are not seen for this event until then.
            schedulesByEvent.put(event, routines);
        }

        // Schedule every routine found for this event.
        for (final RoutineSchedule routine : routines) {
            // Runs on every call, cached or not, so each firing of the event schedules every
            // routine again.
            EventScheduler.scheduleRoutine(routine);
        }
    }


    /**
     * Check to see if any continuous monitoring services need to be started or stopped.
     */
    private static void startStopContinuousMonitors2(RoutineStore routineDatabase,
                                                     RoutineStore.InterruptedFilter status)
    {
        new StringBuilder("startStopContinuousMonitors() called with: routineDatabase = [")
                .append(routineDatabase)
                .append("], status = [")
                .append(status)
                .append("]");

        // Every task returned here must carry a ListenerMeasurement type; any other type makes the
        // cast throw ClassCastException.
        for (MeasurementTask task : RoutineStore.getMeasurementsByInterrupted(status)) {
            ListenerMeasurement type = (ListenerMeasurement) task.type;

            for (MeasurementSpec monitor : type.getSpecs()) {
                // The status is tested per spec, so a filter other than NOT_INTERRUPTED or
                // INTERRUPTED throws only when at least one task has at least one spec; with no
                // tasks the call returns quietly.
                if (status == RoutineStore.InterruptedFilter.NOT_INTERRUPTED) {
                    monitor.start();
                } else if (status == RoutineStore.InterruptedFilter.INTERRUPTED) {
                    monitor.stop();
                } else {
                    throw new IllegalStateException("Status must be NOT_INTERRUPTED or INTERRUPTED for starting/stopping ContinuousMonitors");
                }
            }
        }
    }


    /****************************************
     * External methods for running routines
     ***************************************/

    /**
     * Main entry-point to RoutineManager2.
     * Updates continuous monitor state, then runs one-shot, periodic
     * and event routines for the given event.
     */
    @SuppressWarnings("SameParameterValue")
    @Override
    public final void performTasksForEvent2(EventScheduler.RoutineEvent event, String routineName)
    {
        new StringBuilder("performTasksForEvent() called with: event = [")
                .append(event)
                .append("], routineName = [")
                .append(routineName)
                .append("]");

        // Runs before the EMPTY check, so even an EMPTY event triggers the session check.
        SessionChecker.check();

        // EMPTY stops here; no routine or schedule work is done for it.
        if (event != EventScheduler.RoutineEvent.EMPTY) {
            // CHECK IF WE'RE LAUNCHING A NEW ROUTINE ===========================================
            if (event.isEventDriven()) {
                // The named routine is run immediately, which may only mark it waiting if it
                // depends on a non-monitor event.
                runRoutineMeasurements(routineName);
            }

            // VERY FIRST POSSIBLE SET UP =======================================================

            if (event == EventScheduler.RoutineEvent.REFRESH_BASE_ROUTINES) {
                // Refresh order: interrupted flags are updated, every event's state is reset, and
                // then only the events RoutineStore reports as waiting are activated again.
                stopDisabledRoutines();
                for (EventScheduler.RoutineEvent e : EventScheduler.RoutineEvent.getAll()) {
                    e.resetState();
                }
                resetEventStates();
            }

            // Runs before runEventTasks so the INTERRUPTED column is current when schedules are
            // loaded, since those queries filter on it.
            handleContinuousMonitors(event);

            if (event == EventScheduler.RoutineEvent.REFRESH_BASE_ROUTINES) {
                // These two steps run after monitor handling, so refreshed routines and overdue
                // boot routines see the interrupted flags already updated for this event.
                startRefreshedRoutines();

                runOverdueBootRoutines();
            }

            // Event-driven events have already run their routine above; only other events release
            // waiting one-shots and start their cached event measurements.
            if (! event.isEventDriven()) {
                runEventSchedules(event);
            }

            // Reached for every event except EMPTY, including event-driven ones.
            runEventTasks(event);
        }
    }


    // Finds periodic DEVICE_BOOT routines that missed their run, judged from their last run time,
    // and runs them at once.
    private void runOverdueBootRoutines()
    {
        RoutineStore.getInstance();
        final List<MeasurementTask> result = new ArrayList<>();

        // Joins with a subquery grouped by name to get the max waiting, measurement and save values per routine.
        Cursor overdue = RoutineStore.database.rawQuery("select aaa." + RoutineStore.RoutineColumn.NAME.name() + ", "
                + RoutineStore.RoutineColumn.PDC_DELAY.name() + ", " + RoutineStore.RoutineColumn.PDC_PERIOD.name() + ", "
                + RoutineStore.RoutineColumn.LAST_RUN.name() + ", periodic_measurement, should_save from routines aaa "
                + " inner join  "
                + "  (select " + RoutineStore.RoutineColumn.NAME.name() + "   "
                + " , max(" + RoutineStore.RoutineColumn.IS_WAITING.name() + ") as waiting   "
                + " , max(" + RoutineStore.RoutineColumn.MEASUREMENT.name() + ") as periodic_measurement   "
                + " , max(" + RoutineStore.RoutineColumn.SAVE.name() + ") as should_save   "
                + "  from routines group by 1) bbb "
                + " on bbb." + RoutineStore.RoutineColumn.NAME.name() + " = " + "aaa." + RoutineStore.RoutineColumn.NAME.name() + " "
                + " where " + RoutineStore.RoutineColumn.EVENT + "= '" + EventScheduler.RoutineEvent.DEVICE_BOOT + "'"
                + " AND " + RoutineStore.RoutineColumn.PDC_PERIOD + " >= 60000 AND waiting != 1;", null);

        // With no matching rows the loop body never runs and the result list stays empty.
        if (overdue.moveToFirst()) {

            do {
                long lastRunTimeMillis = overdue.getLong(overdue.getColumnIndex(RoutineStore.RoutineColumn.LAST_RUN.name()));
                long rateMillis = overdue.getLong(overdue.getColumnIndex(RoutineStore.RoutineColumn.PDC_PERIOD.name()));
                long delayMillis = overdue.getLong(overdue.getColumnIndex(RoutineStore.RoutineColumn.PDC_DELAY.name()));
                String measurementTypeName = overdue.getString(overdue.getColumnIndex("periodic_measurement"));
                String routineName = overdue.getString(overdue.getColumnIndex(RoutineStore.RoutineColumn.NAME.name()));
                boolean shouldSave = overdue.getInt(overdue.getColumnIndex("should_save")) == 1;

                long currentTimeMillis = System.currentTimeMillis();

                // A routine is overdue if it was last run more than 1.5x its period ago
                // or, if it has never been run, more than 1.5x its delay after the device info timestamp.
                boolean isFirstRun = lastRunTimeMillis == 0;
                boolean isOverdue;
                if (isFirstRun) {
                    // Example: delay 120000 ms gives a limit of 180000 ms, so a routine never run
                    // is overdue once more than three minutes have passed since the device id
                    // timestamp.
                    isOverdue = currentTimeMillis - DeviceInfo.getDeviceIdTimestamp() > delayMillis * 1.5f;
                } else {
                    // Example: period 3600000 ms gives a limit of 5400000 ms, so a routine last
                    // run 100 minutes ago is overdue and one last run 80 minutes ago is not.
                    isOverdue = currentTimeMillis - lastRunTimeMillis > rateMillis * 1.5f;
                }

                if (isOverdue) {
                    // Only the name of this task is used afterwards; the measurement type and save
                    // flag read above do not affect what runs.
                    result.add(new MeasurementTask(routineName, measurementTypeName, "", shouldSave));
                }
            } while (overdue.moveToNext());
        }
        overdue.close();

        for (MeasurementTask task : result) {
            EventScheduler.RoutineEvent event = EventScheduler.RoutineEvent.PERIODIC;
            // Runs the whole routine by name, which may defer it instead of measuring if it
            // depends on a non-monitor event.
            runRoutineMeasurements(task.name);
        }
    }

    /**
     * If this an continuous monitor service, check state. If changed, update DB.
     */
    private void handleContinuousMonitors(EventScheduler.RoutineEvent event)
    {
        // Loaded once per event from the store and cached until clearCaches runs.
        Boolean isEventPeriodic = periodicFlagsByEvent.get(event);
        if (isEventPeriodic == null) {
            isEventPeriodic = RoutineStore.hasInterrupterFlag(event);

            periodicFlagsByEvent.put(event, isEventPeriodic);
        }

        if (isEventPeriodic) {
            // The update reports both directions separately, and both can be true in one call, in
            // which case monitors are stopped first and then started.
            RoutineStore.UpdateResult updateResult = routineDatabase.updateInterrupted(event.name());
            boolean interruptedChanged = updateResult.interruptedChanged;
            boolean notInterruptedChanged = updateResult.notInterruptedChanged;
            // When routines become interrupted, their monitor specs stop, all schedules are
            // cancelled and session measurements stop; the interrupter schedules are scheduled
            // only afterwards, so they stay active even if getSchedules also returned them.
            if (interruptedChanged) {
                startStopContinuousMonitors2(routineDatabase, RoutineStore.InterruptedFilter.INTERRUPTED);

                // cancel scheduled routines
                for (RoutineSchedule r : RoutineStore.getSchedules()) {
                    EventScheduler.cancelRoutine(r);
                }

                for (MeasurementTask measurement : RoutineStore.getSessionMeasurements()) {
                    MeasurementLauncher.stopMeasurement(measurement);
                }

                // reschedule the interrupter routines
                for (RoutineSchedule routine : RoutineStore.getInterrupterSchedules()) {
                    EventScheduler.scheduleRoutine(routine);
                }
            }

            if (notInterruptedChanged) {
                startStopContinuousMonitors2(routineDatabase, RoutineStore.InterruptedFilter.NOT_INTERRUPTED);
            }
        }
    }

    /**
     * Run once after each base-routine refresh to pause and enable routines as needed.
     */
    private void stopDisabledRoutines()
    {
        // The result of updateInterrupted is ignored here; only the database side effect matters,
        // and names that are not monitor routines are skipped.
        for (String name : RoutineStore.getInterrupterEvents()) {
            if (EventScheduler.isMonitorRoutine(name)) {
                routineDatabase.updateInterrupted(name);
            }
        }
    }

    /**
     * Run once after each base-routine refresh to pause and enable routines as needed.
     */
    private void startRefreshedRoutines()
    {
        // names are also events.
        for (String name : RoutineStore.getEventsWithDelay()) {
            // Only monitor routine names reach valueOf, which throws IllegalArgumentException if a
            // name is not a RoutineEvent constant.
            if (EventScheduler.isMonitorRoutine(name)) {
                routineDatabase.updateInterrupted(name);
                final EventScheduler.RoutineEvent valueOf = EventScheduler.RoutineEvent.valueOf(name);
                // Loads and schedules the routines of each refreshed event, going through the same
                // cache as a normal event.
                runEventTasks(valueOf);
            }
        }
    }


    // Holds the single instance; loaded only when getInstance first touches it.
    private static class InstanceHolder
    {
        private static final RoutineManager2 instance = new RoutineManager2();
    }

    // DB CLEANING METHODS ==============================================================================

    private static void resetEventStates()
    {

        // Re-activates each event that still has waiting routines after the refresh has reset all
        // event states.
        for (EventScheduler.RoutineEvent event : RoutineStore.getWaitingEvents()) {
            event.activate();
        }
    }

    // Empties all seven caches; any change to the routines or alarms tables made without calling
    // this leaves cached schedules, measurements and flags out of date.
    private void clearCaches()
    {
        measurementFlagsByName.clear();
        measurementsByName.clear();
        oneShotFlagsByEvent.clear();
        schedulesByEvent.clear();
        measurementsByEvent.clear();
        periodicFlagsByEvent.clear();
        routineNamesByEvent.clear();
    }

    /**
     * Deletes all routines and the alarms that no longer belong to a periodic or one-shot routine.
     */
    @Override
    final public void deleteAll()
    {

        // Caches are cleared right after the routines are deleted so no later lookup is answered
        // from entries describing deleted routines.
        RoutineStore.clearRoutines();
        clearCaches();

        // Each call deletes alarms whose names are not among that event's routine names, so the
        // two calls are applied one after the other to the alarms table.
        deleteAlarmsNotIn(EventScheduler.RoutineEvent.PERIODIC.name());
        deleteAlarmsNotIn(EventScheduler.RoutineEvent.ONE_SHOT.name());
    }

    /**
     * Deletes alarms whose names are not among the routines of the given event.
     */
    @SuppressWarnings("SameParameterValue")
    private static void deleteAlarmsNotIn(String event)
    {
        // Example: names a and b give the statement delete from alarms where NAME not in
        // ('a','b'), so every alarm with another name is removed.
        final List<String> names = RoutineStore.getRoutineNamesByEvent(event);
        final String joined = TextUtils.join("','", names);
        @SuppressWarnings("ConstantConditions")
        final String query = "delete from alarms where " + AlarmDatabase.AlarmColumn.NAME + " not in ('" + joined + "')";
        DatabaseUtil.execSafely(AlarmDatabase.database, query);
    }

    public final void deleteRoutine(String routineName)
    {
        final List<RoutineSchedule> list = new ArrayList<>();
        // Fetches the PERIODIC or ONE_SHOT schedule rows of this routine; grouping by name yields
        // at most one row, and the name is quoted by sqlEscapeString.
        final Cursor routines = RoutineStore.database.rawQuery("select " + RoutineStore.RoutineColumn.NAME + ", " + RoutineStore.RoutineColumn.PDC_DELAY + ", " + RoutineStore.RoutineColumn.PDC_PERIOD
                + "  from routines where " + RoutineStore.RoutineColumn.NAME + " = " + DatabaseUtils.sqlEscapeString(routineName)
                + " and " + RoutineStore.RoutineColumn.SCHEDULE + " is not null  and (" + RoutineStore.RoutineColumn.SCHEDULE + " = '" + EventScheduler.RoutineEvent.PERIODIC + "' "
                + " or " + RoutineStore.RoutineColumn.SCHEDULE + " = '" + EventScheduler.RoutineEvent.ONE_SHOT + "')"
                + "  group by 1 ;", null);
        final List<RoutineSchedule> schedules = RoutineStore.appendSchedules(list, routines);
        routines.close();

        for (RoutineSchedule schedule : schedules) {
            // Schedules are cancelled before the rows are deleted, since the rows are what the
            // schedules are built from.
            EventScheduler.cancelRoutine(schedule);
        }

        DatabaseUtil.execSafely(RoutineStore.database, "delete from routines where " + RoutineStore.RoutineColumn.NAME + "=" + DatabaseUtils.sqlEscapeString(routineName));

        // Entries keyed by name are removed one by one; flags in oneShotFlagsByEvent,
        // periodicFlagsByEvent and measurementFlagsByName stay cached.
        measurementsByName.remove(routineName);
        routineNamesByEvent.remove(routineName);
        // Schedule and event measurement caches are keyed by event, not by name, so every entry
        // is cleared. Other per-event caches remain in place until clearCaches runs.
        schedulesByEvent.clear();
        measurementsByEvent.clear();
    }

    /**
     * Deletes any one-shot, periodic, or event routine passed as a parameter!
     */
    @SuppressWarnings("SameParameterValue")
    @Override
    final public void deleteRoutines(List<String> tags)
    {
        // Names are deleted one at a time; a repeated name finds no rows the second time and only
        // clears caches again.
        for (String name : tags) {
            deleteRoutine(name);
        }
    }

    @Override
    public final void cancelAlarms()
    {
        OneShotReceiver.getInstance();
        // Each ONE_SHOT routine's alarm is cancelled by rebuilding its intent from the routine
        // name.
        for (String name : RoutineStore.getRoutineNamesByEvent(EventScheduler.RoutineEvent.ONE_SHOT.name())) {
            OneShotReceiver.cancelAlarm(OneShotReceiver.createIntent(name));
        }

        PeriodicReceiver.getInstance();
        // Periodic alarms are cancelled through an intent aimed at PeriodicReceiver and then
        // through cancelAll.
        PeriodicReceiver.cancelAlarms(new Intent(DataCollectionApp.context, PeriodicReceiver.class));
        PeriodicReceiver.cancelAll();
    }

    @Override
    public final void cancelPendingJobs()
    {
        // On versions below Android O no pending job is cancelled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler jobScheduler = DataCollectionApp.context.getSystemService(JobScheduler.class);
            List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
            for (JobInfo jobInfo : jobs) {
                new StringBuilder("cancelAllPendingJobs() will cancel jobInfo ").append(IntentFormatter.describe(jobInfo));
                // JobScheduler.getAllPendingJobs returns only this app's jobs, and each one is
                // cancelled by its id.
                jobScheduler.cancel(jobInfo.getId());
            }
        }
    }

    /**
     * Creates a schedule and adds it to the database.
     */
    @Override
    final public void addRoutine(Routine routine)
    {
        // first, we check if this routine is already in the DB.
        final String countQuery = "select count(*) "
                + " from routines"
                + " where " + RoutineStore.RoutineColumn.NAME.name() + " = " + DatabaseUtils.sqlEscapeString(routine.name) + ";";
        // Any existing row with the same name counts as a duplicate, whatever its event or
        // schedule.
        final boolean isDuplicated = DatabaseUtils.longForQuery(RoutineStore.database, countQuery, null) > 0;
        // if a routine with this name exists and the new one has a delayed schedule, update its delay and period instead

        if (isDuplicated && routine.schedule instanceof DelayedSchedule) {
            Schedule schedule = routine.schedule;
            // Only a PeriodicSchedule changes the stored values; other delayed schedules for an
            // existing name leave the database untouched.
            if (schedule instanceof PeriodicSchedule) {

                // The update touches only rows of this name whose period is greater than 0, so
                // rows without a period keep their values.
                ContentValues cv = new ContentValues(2);
                cv.put(RoutineStore.RoutineColumn.PDC_DELAY.name(), ((PeriodicSchedule) schedule).delay);
                cv.put(RoutineStore.RoutineColumn.PDC_PERIOD.name(), ((PeriodicSchedule) schedule).period);

                // NB only updates rows whose period > 0
                RoutineStore.database.update("routines", cv, RoutineStore.RoutineColumn.NAME.name()
                        + "=" + DatabaseUtils.sqlEscapeString(routine.name) + " AND " + RoutineStore.RoutineColumn.PDC_PERIOD + ">0", null);
            } else {
                (new Object[1])[0] = "We're trying to update a periodic routine, but have not been supplied one!";
            }
        } else {
            RoutineStore.saveRoutine(routine);
        }
        // Runs on every path, including the one where nothing was written.
        clearCaches();
    }

    /********************************
     * Local service delegate methods
     *******************************/

    /**
     * Each routine has multiple measurements that must ALL be online to run the routine
     * and multiple conditions that must be met to launch the measurement.
     */
    final void runRoutineMeasurements(String routineName)
    {
        // The routine's event list is looked up once and cached under its name.
        List<EventScheduler.RoutineEvent> routineEvents = routineNamesByEvent.get(routineName);
        if (routineEvents == null) {
            routineEvents = RoutineStore.getEventsForRoutine(routineName);

            routineNamesByEvent.put(routineName, routineEvents);
        }

        for (EventScheduler.RoutineEvent event : routineEvents) {
            // The first non-monitor event found wins: the routine is marked waiting on it, the
            // event is activated and no measurement starts; monitor events never block. Example:
            // events monitorA, X, Y with X and Y non-monitor wait only on X.
            if (!EventScheduler.isMonitorEvent(event)) {
                RoutineStore.setWaiting(routineName, event, true);
                oneShotFlagsByEvent.put(event, Boolean.TRUE);
                event.activate();

                return; // (we'll be back)
            }
        }

        routineEvents.isEmpty();

        List<MeasurementTask> measurements = measurementsByName.get(routineName);
        if (measurements == null) {
            measurements = new ArrayList<>();

            // Note that this filters the EVENT column on PERIODIC or ONE_SHOT, keeping only rows
            // that name a measurement and are not interrupted.
            final String q = "select " + RoutineStore.RoutineColumn.NAME + ", " + RoutineStore.RoutineColumn.MEASUREMENT
                    + ", " + RoutineStore.RoutineColumn.SAVE
                    + " from routines where ("
                    + RoutineStore.RoutineColumn.EVENT + " = '" + EventScheduler.RoutineEvent.PERIODIC + "'"
                    + " or " + RoutineStore.RoutineColumn.EVENT + " = '" + EventScheduler.RoutineEvent.ONE_SHOT + "')"
                    + " and " + RoutineStore.RoutineColumn.NAME + " = " + DatabaseUtils.sqlEscapeString(routineName) + " "
                    + " and " + RoutineStore.RoutineColumn.MEASUREMENT + " is not null "
                    + " and (" + RoutineStore.RoutineColumn.INTERRUPTED + " <> 1"
                    + " or " + RoutineStore.RoutineColumn.INTERRUPTED + " is null );";
            final Cursor routines = RoutineStore.database.rawQuery(q, null);
            if (routines.moveToFirst()) {
                do {
                    final String typeStr = routines.getString(1);
                    // valueOf throws IllegalArgumentException if a stored type string is not a
                    // MeasurementType constant.
                    final MeasurementLauncher.MeasurementType type = MeasurementLauncher.MeasurementType.valueOf(typeStr);
                    final boolean save;
                    int dbValue = routines.getInt(2);
                    // Any stored value other than 1, including 0, gives save false.
                    save = (dbValue == 1);

                    // Types listed in videoTestTypes get a MeasurementRequest carrying their
                    // sensor config, loaded from ConfigHolder first; every other type becomes a
                    // plain MeasurementTask.
                    if (RoutineStore.videoTestTypes.contains(type)) {
                        ConfigHolder.load();

                        MeasurementConfig sensorMeasurement = ConfigHolder.getSensorMeasurement(type);

                        measurements.add(new MeasurementRequest(type.getMeasurement(), save, sensorMeasurement, '\0'));
                    } else {
                        measurements.add(new MeasurementTask(routines.getString(0), typeStr, "", save));
                    }
                } while (routines.moveToNext());
            }
            routines.close();

            // Cached even when empty, so a routine with no matching rows starts nothing until the
            // cache is cleared.
            measurementsByName.put(routineName, measurements);
        }

        new StringBuilder("measurements ").append(measurements.size());

        for (final MeasurementTask measurement : measurements) {
            MeasurementLauncher.startMeasurement(measurement);

            final boolean hasFlag;
            // A found alarm is cached per name until clearCaches runs. Last run is recorded
            // only for routines that have an alarm, and that time is what the overdue check reads.
            if (measurementFlagsByName != null && measurementFlagsByName.containsKey(routineName)) {
                // Only true values are ever stored, so this reads true.
                hasFlag = measurementFlagsByName.get(routineName);
            } else {
                hasFlag = AlarmDatabase.hasAlarm(routineName);

                //noinspection AutoUnboxing
                if (hasFlag) {
                    measurementFlagsByName.put(routineName, hasFlag);
                }
            }
            if (hasFlag) {
                // Written once per measurement started, so a routine with several measurements
                // records its last run several times.
                RoutineStore.setLastRun(measurement.name, System.currentTimeMillis());
            }
        }
    }
}
