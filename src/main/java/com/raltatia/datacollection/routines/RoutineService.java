/*
 * Android Service that takes routine commands from Intent extras and hands them to RoutineCommands
 * with RoutineManager2. Its static helpers let the SDK add, delete and cancel routines and report
 * events. Every helper funnels into dispatch(), which needs DataCollectionApp.context and passes
 * the action, with any routine, event or string details, to a scheduler chosen by
 * AppUtils.canUseJobScheduler().
 */
package com.raltatia.datacollection.routines;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.raltatia.datacollection.AlarmRoutineScheduler;
import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.JobRoutineScheduler;
import com.raltatia.datacollection.executors.ExecutorProvider;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;
import com.raltatia.datacollection.storage.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutineService extends Service {

    /**
     * Packs the four values into a Bundle through RoutineCommands.createBundle and starts this
     * service with them. startService can throw IllegalStateException, for example when the app
     * may not start a service from the background.
     */
    public static void startWithCommand(Context context,
                                        String action,
                                        Routine routine,
                                        RoutineEvent event,
                                        List<String> eventDetails) {
        Intent intent = new Intent(context, RoutineService.class);
        intent.putExtras(RoutineCommands.createBundle(action, routine, event, eventDetails));
        try {
            context.startService(intent);
        } catch (IllegalStateException ignored) {
            // The command is dropped when the service can't be started
        }
    }

    public static void forwardEvent(RoutineEvent event) {
        sendNewEvent(event, null);
    }

    /**
     * event.occurred() runs before dispatch. data becomes the sole list entry even when null, so
     * forwardEvent sends a one-element list holding null.
     */
    public static void sendNewEvent(RoutineEvent event, String data) {
        event.occurred();
        List<String> newEventsQueue = new ArrayList<String>();
        newEventsQueue.add(data);
        dispatch("ACTION_NEW_EVENT", null, event, newEventsQueue);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stores the context that dispatch() checks; while it is null, every dispatched command is
        // dropped.
        DataCollectionApp.context = getApplicationContext();
        AppUtils.initCrashReporter();

        getApplicationContext();
    }

    public static void deleteAll() {
        dispatch("ACTION_DELETE_ALL", null, null, null);
    }

    static void cancelAllAlarms() {
        dispatch("ACTION_CANCEL_ALL_ALARMS", null, null, null);
    }

    static void cancelAllJobs() {
        dispatch("ACTION_CANCEL_ALL_JOBS", null, null, null);
    }

    public static void deleteRoutine(String routineName) {
        List<String> extra = new ArrayList<String>();
        extra.add(routineName);
        dispatch("ACTION_DELETE_ROUTINE", null, null, extra);
    }

    /**
     * All names travel in one ACTION_DELETE_ROUTINE command, the same action deleteRoutine uses
     * with a single name.
     */
    public static void deleteRoutines(String... routineNames) {
        List<String> extra = new ArrayList<String>();
        Collections.addAll(extra, routineNames);
        dispatch("ACTION_DELETE_ROUTINE", null, null, extra);
    }

    public static void addRoutine(Routine routine) {
        dispatch("ACTION_ADD_ROUTINE", routine, null, null);
    }

    public static void refreshBaseRoutines() {
        sendNewEvent(RoutineEvent.REFRESH_BASE_ROUTINES, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the redelivery flag is set, base routines are refreshed through AsyncRoutineManager
        // before the delivered command is processed.
        if ((flags & START_FLAG_REDELIVERY) != 0) {
            // Re-add base routines
            new AsyncRoutineManager(
                    ExecutorProvider.getExecutor(),
                    RoutineManager2.getInstance()
            ).performTasksForEvent2(RoutineEvent.REFRESH_BASE_ROUTINES, null);
        }

        if (intent != null && intent.getExtras() != null) {
            RoutineCommands.processCommand(intent.getExtras(), RoutineManager2.getInstance());
        } else {
            // Service started without any extras: nothing to execute
        }

        // START_STICKY asks the system to recreate the service after it is killed; the null-intent
        // case above covers such restarts.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static void dispatch(String action,
                                 Routine routine,
                                 RoutineEvent event,
                                 List<String> eventDetails) {

        if (DataCollectionApp.context == null) {
            // App context is null, this really shouldn't happen
            return;
        }

        // Crash reporting is set up before each dispatch. A true canUseJobScheduler() selects
        // AlarmRoutineScheduler and a false one selects JobRoutineScheduler; start3 then receives
        // the action with its arguments.
        AppUtils.initCrashReporter();

        (AppUtils.canUseJobScheduler() ? new AlarmRoutineScheduler() : new JobRoutineScheduler())
                .start3(DataCollectionApp.context, action, routine, event, eventDetails);
    }
}
