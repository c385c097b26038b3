/*
 * Fires a routine's PERIODIC schedule event at the period given in its MonitorConfig.
 * startMonitoring chooses the mechanism by period: under 60000 ms a java.util.Timer, kept in a
 * static map keyed by routine name, calls onReceive in-process. Otherwise an AlarmManager inexact
 * repeating alarm broadcasts back to this receiver, and AlarmTimeStore keeps the first trigger
 * time so later starts stay on the same time grid. handleReceive reads the routine name and
 * forwards the event to RoutineManager. stopMonitoring needs a config with the same period and
 * routine name so it picks the same mechanism and rebuilds a matching PendingIntent.
 */
package com.raltatia.datacollection.schedules.periodic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.MonitorConfig;
import com.raltatia.datacollection.schedules.ScheduleEvents;
import com.raltatia.datacollection.schedules.monitors.BaseMonitorReceiver;
import com.raltatia.datacollection.utils.AppLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PeriodicReceiver extends BaseMonitorReceiver implements Monitor {
  private static final String TAG = PeriodicReceiver.class.getSimpleName();
  private static PeriodicReceiver instance;
  /**
   * Non-final and package-visible, so a different clock can be assigned before alarm start times
   * are computed.
   */
  TimeProvider timeProvider = new DefaultTimeProvider();
  /**
   * Static, so all instances share it: one Timer per routine name, guarded by synchronizing on the
   * map itself.
   */
  private static final HashMap<String, Timer> timers = new HashMap<>();

  @Override
  protected void handleReceive(Intent intent) {
    AppLog.debug(TAG, new Object[] { "onReceive" });
    // Both the timer path and the alarm path deliver the intent built by createIntent, so this
    // extra is set in either case.
    String routineName = intent.getStringExtra("EXTRAS_ROUTINE_NAME");
    RoutineManager.sendEvent(ScheduleEvents.ScheduleEvent.PERIODIC, routineName);
  }

  public static PeriodicReceiver getInstance() {
    if (instance == null) {
      instance = new PeriodicReceiver();
    }
    return instance;
  }

  private void putTimer(String routineName, Timer timer) {
      synchronized (timers) {
          timers.put(routineName, timer);
      }
  }

  private void stopTimer(String routineName) {
    synchronized (timers) {
      // Cancelling stops further runs of that routine's task before the entry is dropped; an
      // unknown name only logs.
      Timer t = timers.get(routineName);
      if (t != null) {
          t.cancel();
          timers.remove(routineName);
          AppLog.debug(TAG, new Object[] { "Stopped timer called ", routineName });
      }
      else {
          AppLog.debug(TAG, new Object[] { "No timer called ", routineName });
      }
    }
  }

   private static Intent createIntent(MonitorConfig config) {

      // Explicit intent to this receiver class; the routine name is the only data it carries.
      Intent intent = new Intent(DataCollectionApp.context, PeriodicReceiver.class)
              .putExtra("EXTRAS_ROUTINE_NAME", config.getRoutineName());

      return intent;
  }

  private static PendingIntent createPendingIntent(MonitorConfig config, Intent intent) {

    // The request code is the routine name's hashCode, so a later call for the same routine
    // rebuilds the same PendingIntent identity for cancel; FLAG_CANCEL_CURRENT replaces any
    // existing one.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(DataCollectionApp.context, config
            .getRoutineName().hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

    return pendingIntent;
  }

   public void startMonitoring(MonitorConfig config) {
    AppLog.debug(TAG, "startMonitoring called");
    long millis = config.getPeriod();
    long startTime = 0L;

    String routineName = config.getRoutineName();
    Intent intent = createIntent(config);

    AppLog.debug(TAG, new Object[]{"period is ", Long.valueOf(millis)});
    AppLog.debug(TAG, new Object[]{"instruction is ", routineName});
    // Short periods use an in-process timer, longer ones an inexact repeating alarm
    if (millis < 60000L) {
      startTimer(config, intent);
    } else {
        AlarmTimeStore alarmTimeStore = AlarmTimeStore.getInstance();
        // A stored time in the past is moved to the next slot on its original grid, e.g. stored
        // 1000, now 350000, period 100000: elapsed 349000, missedRuns 3, start 1000 + 4 * 100000 =
        // 401000. A stored time that is now or later is reused, and with none stored (0 or less)
        // the start is the initial delay from now.
        long routineAlarmTime = alarmTimeStore.getAlarmTime(config.getRoutineName());
        if (routineAlarmTime > 0L) {
            long curTime = timeProvider.now();
            if (routineAlarmTime < curTime) {
                long elapsedTime = curTime - routineAlarmTime;
                long missedRuns = elapsedTime / config.getPeriod();
                startTime = routineAlarmTime + (missedRuns + 1L) * config.getPeriod();
            }
            else {
                startTime = routineAlarmTime;
            }
        } else {
            startTime = config.getInitialDelay() + timeProvider.now();
        }
        // Only this first trigger time is stored, so later restarts compute their slots from it.
        alarmTimeStore.setAlarmTime(config.getRoutineName(), startTime);
        scheduleAlarm(config, intent, startTime);
    }
    AppLog.debug(TAG, new Object[]{"startMonitoring"});
  }

  private void startTimer(MonitorConfig config, final Intent intent) {
    // The initial delay is passed as a relative delay here, unlike the absolute start time used
    // for alarms.
    scheduleTimer(config.getRoutineName(), config.getInitialDelay(), config.getPeriod(), intent);
  }

  private void scheduleTimer(final String routineName, long startTime, long millis, final Intent intent) {
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
      @Override
      public void run() {
        // Runs on the Timer's own thread and calls onReceive directly with the same intent an
        // alarm broadcast would carry.
        onReceive(DataCollectionApp.context, intent);
      }
    };
    // Timer.schedule throws IllegalArgumentException for a negative delay or a non-positive
    // period; stopTimer then cancels any previous timer for this routine before the new one is
    // stored.
    timer.schedule(task, startTime, millis);
    stopTimer(routineName);
    putTimer(routineName, timer);
  }

  void scheduleAlarm(MonitorConfig config, Intent intent, long firstAlarmTime) {
    PendingIntent pendingAlarm = createPendingIntent(config, intent);

    AlarmManager am = (AlarmManager)DataCollectionApp.context.getSystemService("alarm");
    // Type 1 is AlarmManager.RTC, so firstAlarmTime is wall-clock milliseconds and the alarm does
    // not wake the device; inexact repeating lets the system shift each delivery.
    am.setInexactRepeating(1, firstAlarmTime, config.getPeriod(), pendingAlarm);
  }

   public void stopMonitoring(MonitorConfig config) {
    String routineName = config.getRoutineName();
     // The threshold must match startMonitoring, otherwise the wrong mechanism would be torn down.
     if (config.getPeriod() < 60000L) {
         AppLog.debug(TAG, new Object[]{"remove timer ", routineName});

         stopTimer(routineName);
     } else {
         AppLog.debug(TAG, new Object[]{"cancel alarm intent ", routineName});

         Intent intent = createIntent(config);
         AlarmManager am = (AlarmManager)DataCollectionApp.context.getSystemService("alarm");
         // Cancel works because this rebuilds an equivalent PendingIntent: the same request code
         // and an intent to the same class. The time in AlarmTimeStore is left in place, so a
         // later start resumes the old grid.
         PendingIntent intentToCancel = createPendingIntent(config, intent);
         am.cancel(intentToCancel);
     }

    AppLog.debug(TAG, new Object[]{"stopMonitoring"});
  }

   /**
    * start and stop touch no timers or alarms; per-routine work goes only through startMonitoring
    * and stopMonitoring.
    */
   @Override
   public void start() {
  }

   @Override
   public void stop() {
       AppLog.debug(TAG, new Object[]{"stopMonitoring"});
  }
}
