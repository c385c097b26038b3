package com.raltatia.datacollection.schedules.timebased;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.schedules.PeriodicRoutineSchedule;
import com.raltatia.datacollection.schedules.ScheduledReceiverContract;
import com.raltatia.datacollection.schedules.monitors.BaseMonitorReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * A receiver for periodic alarms. Each broadcast sends the `PERIODIC` event for the routine 
 * named in the intent. Repeating alarms are set per routine, and timers can be registered 
 * and cancelled by routine name.
 */
public class PeriodicReceiver extends BaseMonitorReceiver implements ScheduledReceiverContract {
    /**
     * The current time on this system clock
     */
    public final TimeSource clock = new SystemTimeSource();
    /**
     * The registered timers, keyed by routine name.
     */
    private static final HashMap<String, Timer> timers = new HashMap<String, Timer>();
    /**
     * An implementation of the "holder class" pattern for lazy loading
     */
    private static final class InstanceHolder {
        public static final PeriodicReceiver instance = new PeriodicReceiver();
    }

    public static PeriodicReceiver getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    protected final void onIntentReceived(Intent intent) {
        String routineName = intent.getStringExtra("EXTRAS_ROUTINE_NAME");
        RoutineService.sendNewEvent(EventScheduler.RoutineEvent.PERIODIC, routineName);
    }

    @Override
    protected final void onStartMonitoring() {
        (new Object[1])[0] = "For time based event monitors, should provide an instruction";
    }

    @Override
    protected final void onStopMonitoring() {
        (new Object[1])[0] = "For time based event monitors, should provide an instruction";
    }

    /**
     * Synchronized on timers, like registerTimer and cancelTimer.
     */
    public static void cancelAll() {
        synchronized (timers) {
            for (Timer timer : timers.values()) {
                timer.cancel();
            }
            timers.clear();
        }
    }

    public static void cancelAlarms(Intent intent) {
        AlarmManager am = (AlarmManager) DataCollectionApp.context.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);

        if (am != null) {
            List<String> alarmNames = AlarmDatabase.getInstance().getAlarmNames();
            for (String alarmName : alarmNames) {
                // Request codes come from each stored alarm name's hash, so every alarm recorded
                // in the database is cancelled, not only the routine in the given intent.
                PendingIntent pendingIntent = buildPendingIntent(intent, alarmName);
                am.cancel(pendingIntent);
            }
        }
    }

    public static void registerTimer(String routineName, Timer timer) {
        synchronized (timers) {
            // A timer already registered for this name is cancelled and replaced.
            Timer old = timers.put(routineName, timer);
            if (old != null && old != timer) {
                old.cancel();
            }
        }
    }

    public static void cancelTimer(String routineName) {
        synchronized (timers) {
            Timer timer = timers.get(routineName);
            if (timer != null) {
                timer.cancel();
                timers.remove(routineName);
            }
        }
    }

    public static Intent createIntent(String routineName) {
        Intent i = new Intent(DataCollectionApp.context, PeriodicReceiver.class);
        i.putExtra("EXTRAS_ROUTINE_NAME", routineName);
        return i;
    }

    /**
     * Build a pending intent for a certain periodic routine. This is what the AlarmManager will
     * use to broadcast data once triggered
     */
    public static PendingIntent createPendingIntent(String routineName) {
        Intent intent = createIntent(routineName);

        return buildPendingIntent(intent, routineName);
    }

    private static PendingIntent buildPendingIntent(Intent intent, String routineName) {
        // The request code is routineName.hashCode(), so each routine gets its own alarm slot; two
        // names with equal hashes would share one. A null name throws here.
        return PendingIntent.getBroadcast(DataCollectionApp.context, routineName.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void scheduleRepeating(PeriodicRoutineSchedule instruction, long triggerAt) {
        new StringBuilder("setAlarmsForIntent() called with: instruction = [").append(instruction)
                .append("], triggerAt = [").append(triggerAt).append("]");
        PendingIntent pendingIntent = createPendingIntent(instruction.routineName);

        AlarmManager am = (AlarmManager) DataCollectionApp.context.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            try {
                // Inexact repeating lets the system batch deliveries; RTC does not wake the
                // device.
                am.setInexactRepeating(AlarmManager.RTC, triggerAt,
                        instruction.intervalMillis, pendingIntent);
            } catch (SecurityException exbep) {
                // The alarm could not be set; ignored
            }
        }
    }
}
