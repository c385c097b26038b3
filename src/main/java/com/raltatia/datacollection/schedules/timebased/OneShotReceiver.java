package com.raltatia.datacollection.schedules.timebased;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.schedules.ScheduledReceiverContract;
import com.raltatia.datacollection.schedules.monitors.BaseMonitorReceiver;
import com.raltatia.datacollection.storage.SettingsStore;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A receiver for one-shot alarms. The `ONE_SHOT` event for a routine is sent only if the routine 
 * has not run before (as stored in the settings), and at most once per routine in a process.
 */
public class OneShotReceiver extends BaseMonitorReceiver implements ScheduledReceiverContract {

    /**
     * The routines whose ONE_SHOT event this process has sent; static and never reset.
     */
    static Set<String> fired = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * The current time on this system clock
     */
    public final TimeSource clock = new SystemTimeSource();

    @Override
    protected final void onIntentReceived(Intent intent) {
        final String routineName = intent.getStringExtra("EXTRAS_ROUTINE_NAME");
        // The stored flag is checked before the in-process set, so a routine that already ran is
        // not added to it.
        if (!hasRun(routineName)) {
            if (fired.add(String.valueOf(routineName))) {
                markRunAndSendEvent(routineName);
            }
        }
    }

    @Override
    protected final void onStartMonitoring() {
        (new Object[1])[0] = "For time based event monitors, should provide an instruction, use " +
                "startMonitoring(TimeBasedMonitorInstruction) instead";
    }

    @Override
    protected final void onStopMonitoring() {
        (new Object[1])[0] = "For time based event monitors, should provide an instruction, use " +
                "startMonitoring(TimeBasedMonitorInstruction) instead";
    }

    public static Intent createIntent(String routineName) {
        Intent i = new Intent(DataCollectionApp.context, OneShotReceiver.class);
        i.putExtra("EXTRAS_ROUTINE_NAME", routineName);
        return i;
    }

    private static PendingIntent createPendingIntent(Intent intent) {
        // The request code is derived from the routine name, so each routine has its own pending
        // intent slot and FLAG_UPDATE_CURRENT only updates that routine's alarm.
        int requestCode = String.valueOf(intent.getStringExtra("EXTRAS_ROUTINE_NAME")).hashCode();
        return PendingIntent.getBroadcast(DataCollectionApp.context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static boolean hasRun(String routineName) {
        return SettingsStore.getPreferences().getBoolean("did_oneshot_run_for_" + routineName, false);
    }

    /**
     * Remember that the routine has run and send its one-shot event.
     */
    public static void markRunAndSendEvent(String routineName) {
        // commit() writes synchronously, so the flag is stored before the event is sent.
        SettingsStore.getPreferences().edit().putBoolean("did_oneshot_run_for_" + routineName, true).commit();
        RoutineService.sendNewEvent(EventScheduler.RoutineEvent.ONE_SHOT, routineName);
    }

    public static void cancelAlarm(Intent intent) {
        AlarmManager am = (AlarmManager) DataCollectionApp.context.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            PendingIntent pi = createPendingIntent(intent);
            am.cancel(pi);
        }

    }

    public static void scheduleAlarm(Intent intent, long triggerAt) {
        AlarmManager am = (AlarmManager) DataCollectionApp.context.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        if (am != null) {

            PendingIntent pi = createPendingIntent(intent);

            try {
                // RTC does not wake the device; the alarm is delivered when the device next wakes
                // after triggerAt.
                am.set(AlarmManager.RTC, triggerAt, pi);
            } catch (SecurityException exbep) {
                // The alarm could not be set; ignored
            }
        }
    }

    /**
     * An implementation of the "holder class" pattern for lazy loading
     */
    private static final class InstanceHolder {
        public static final OneShotReceiver instance = new OneShotReceiver();
    }

    public static OneShotReceiver getInstance() {
        return InstanceHolder.instance;
    }
}
