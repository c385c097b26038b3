/*
 * Maps each routine event to the monitor that delivers it and to the device state it stands for,
 * and turns stored routine schedules into timers, alarms or started monitors. Each RoutineEvent
 * keeps a holds flag. occurred sets it and clears the opposite event's flag, while resetState and
 * isActive read the device through currentState. Paired events without their own probe take the
 * negation of their opposite. scheduleRoutine and cancelRoutine dispatch on the schedule's class:
 * periodic ones go to a Timer below one minute or to a repeating alarm otherwise, one-shot ones to
 * a single alarm unless already run, and any other name to the matching event's monitor.
 */
package com.raltatia.datacollection.schedules;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.measurements.cell.LocationProvider;
import com.raltatia.datacollection.schedules.monitors.BatteryLowReceiver;
import com.raltatia.datacollection.schedules.monitors.BatteryOkayReceiver;
import com.raltatia.datacollection.schedules.monitors.BootReceiver;
import com.raltatia.datacollection.schedules.monitors.CallEndedReceiver;
import com.raltatia.datacollection.schedules.monitors.CallStartedReceiver;
import com.raltatia.datacollection.schedules.monitors.DeviceShutdownReceiver;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferOffMonitor;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferOnMonitor;
import com.raltatia.datacollection.schedules.monitors.LacksRecentLocationMonitor;
import com.raltatia.datacollection.schedules.monitors.PowerConnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.PowerDisconnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.RecentLocationMonitor;
import com.raltatia.datacollection.schedules.monitors.ScreenOffReceiver;
import com.raltatia.datacollection.schedules.monitors.ScreenOnReceiver;
import com.raltatia.datacollection.schedules.monitors.SignificantLocationChangeMonitor;
import com.raltatia.datacollection.schedules.monitors.SignificantMotionMonitor;
import com.raltatia.datacollection.schedules.monitors.WifiConnectedMonitor;
import com.raltatia.datacollection.schedules.monitors.WifiDisconnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.WifiOffMonitor;
import com.raltatia.datacollection.schedules.monitors.WifiOnMonitor;
import com.raltatia.datacollection.schedules.timebased.AlarmDatabase;
import com.raltatia.datacollection.schedules.timebased.OneShotReceiver;
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiverTask;
import com.raltatia.datacollection.storage.SettingsStore;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;

/**
 * Starts and stops the monitor of each routine event, and turns timed schedules into timers or
 * alarms.
 */
public class EventScheduler {

    /**
     * Periods below this run on an in-process timer instead of an alarm.
     */
    private static final long MIN_ALARM_PERIOD = 60000L;

    /**
     * Holds no state; every member the routines use is static or lives on RoutineEvent.
     */
    public EventScheduler() {
    }

    /**
     * toEvent resolves stored schedule names with valueOf, so renaming a constant stops any name
     * spelled the old way from resolving.
     */
    public enum RoutineEvent {
        /**
         * EMPTY, PERIODIC, ONE_SHOT and REFRESH_BASE_ROUTINES have no opposite, no monitor and no
         * device state, so occurred only sets their own flag, and activate and resetState do
         * nothing for them.
         */
        EMPTY, PERIODIC, ONE_SHOT, REFRESH_BASE_ROUTINES,
        DEVICE_BOOT, DEVICE_SHUTDOWN,
        SCREEN_ON, SCREEN_OFF,
        CALL_STARTED, CALL_ENDED,
        POWER_CONNECTED, POWER_DISCONNECTED,
        WIFI_CONNECTED, WIFI_DISCONNECTED,
        WIFI_ON, WIFI_OFF,
        BATTERY_LOW, BATTERY_OKAY,
        HAS_RECENT_LOCATION, LACKS_RECENT_LOCATION,
        INTENSIVE_DATA_TRANSFER_ON, INTENSIVE_DATA_TRANSFER_OFF,
        /**
         * The two significant-change events have monitors but no opposite and no state probe, so
         * once occurred sets their flag it stays set; resetState never clears it.
         */
        SIGNIFICANT_MOTION, SIGNIFICANT_LOCATION_AND_TIME_CHANGE;

        /**
         * Whether the condition this event reports holds now: set when the event is delivered,
         * cleared when its opposite is, and read again from the device by resetState.
         */
        private volatile boolean holds;

        /**
         * PERIODIC and ONE_SHOT carry the name of the routine they fire for.
         */
        public boolean isEventDriven() {
            return this == PERIODIC || this == ONE_SHOT;
        }

        public static List<RoutineEvent> getAll() {
            // Arrays.asList over the fresh values() array gives a fixed-size list: set works, but
            // add or remove throws UnsupportedOperationException.
            return Arrays.asList(values());
        }

        /**
         * The event that ends the state this one starts, or null.
         */
        public RoutineEvent opposite() {
            // Every pair here is symmetric (the opposite's opposite is the event itself), which
            // occurred relies on to clear a pair from either side; a new pair needs both
            // directions.
            switch (this) {
                case DEVICE_BOOT: return DEVICE_SHUTDOWN;
                case DEVICE_SHUTDOWN: return DEVICE_BOOT;
                case SCREEN_ON: return SCREEN_OFF;
                case SCREEN_OFF: return SCREEN_ON;
                case CALL_STARTED: return CALL_ENDED;
                case CALL_ENDED: return CALL_STARTED;
                case POWER_CONNECTED: return POWER_DISCONNECTED;
                case POWER_DISCONNECTED: return POWER_CONNECTED;
                case WIFI_CONNECTED: return WIFI_DISCONNECTED;
                case WIFI_DISCONNECTED: return WIFI_CONNECTED;
                case WIFI_ON: return WIFI_OFF;
                case WIFI_OFF: return WIFI_ON;
                case BATTERY_LOW: return BATTERY_OKAY;
                case BATTERY_OKAY: return BATTERY_LOW;
                case HAS_RECENT_LOCATION: return LACKS_RECENT_LOCATION;
                case LACKS_RECENT_LOCATION: return HAS_RECENT_LOCATION;
                case INTENSIVE_DATA_TRANSFER_ON: return INTENSIVE_DATA_TRANSFER_OFF;
                case INTENSIVE_DATA_TRANSFER_OFF: return INTENSIVE_DATA_TRANSFER_ON;
                default: return null;
            }
        }

        /**
         * The event has been delivered: its state holds and its opposite's does not.
         */
        public void occurred() {
            holds = true;
            // Example: SCREEN_OFF.occurred() sets SCREEN_OFF.holds and clears SCREEN_ON.holds,
            // while SIGNIFICANT_MOTION has no opposite, so only its own flag changes.
            RoutineEvent opposite = opposite();
            if (opposite != null) {
                opposite.holds = false;
            }
        }

        /**
         * Starts the monitor that delivers this event.
         */
        public void activate() {
            Monitor monitor = monitorFor(this);
            // Events without a monitor are ignored here without any error.
            if (monitor != null) {
                monitor.startMonitoring();
            }
        }

        /**
         * Reads the state of this event from the device again.
         */
        public void resetState() {
            // currentState returns null for events with no readable state and before the app
            // context is set; in that case the last delivered flag is kept.
            Boolean now = currentState(this);
            if (now != null) {
                holds = now;
            }
        }
    }

    /**
     * The monitor that delivers the event, or null for the events no monitor sends.
     */
    static Monitor monitorFor(RoutineEvent event) {
        switch (event) {
            case DEVICE_BOOT: return BootReceiver.getInstance();
            case DEVICE_SHUTDOWN: return DeviceShutdownReceiver.getInstance();
            case SCREEN_ON: return ScreenOnReceiver.getInstance();
            case SCREEN_OFF: return ScreenOffReceiver.getInstance();
            case CALL_STARTED: return CallStartedReceiver.getInstance();
            case CALL_ENDED: return CallEndedReceiver.getInstance();
            case POWER_CONNECTED: return PowerConnectedReceiver.getInstance();
            case POWER_DISCONNECTED: return PowerDisconnectedReceiver.getInstance();
            case WIFI_CONNECTED: return WifiConnectedMonitor.getInstance();
            case WIFI_DISCONNECTED: return WifiDisconnectedReceiver.getInstance();
            case WIFI_ON: return WifiOnMonitor.getInstance();
            case WIFI_OFF: return WifiOffMonitor.getInstance();
            case BATTERY_LOW: return BatteryLowReceiver.getInstance();
            case BATTERY_OKAY: return BatteryOkayReceiver.getInstance();
            case HAS_RECENT_LOCATION: return RecentLocationMonitor.getInstance();
            case LACKS_RECENT_LOCATION: return LacksRecentLocationMonitor.getInstance();
            case INTENSIVE_DATA_TRANSFER_ON: return IntensiveDataTransferOnMonitor.getInstance();
            case INTENSIVE_DATA_TRANSFER_OFF: return IntensiveDataTransferOffMonitor.getInstance();
            case SIGNIFICANT_MOTION: return SignificantMotionMonitor.getInstance();
            case SIGNIFICANT_LOCATION_AND_TIME_CHANGE: return SignificantLocationChangeMonitor.getInstance();
            // Every event with an opposite, plus the two significant-change events, has a monitor;
            // only EMPTY, PERIODIC, ONE_SHOT and REFRESH_BASE_ROUTINES fall through to null.
            default: return null;
        }
    }

    /**
     * The device's present state for the event, or null when the event has no lasting state.
     */
    static Boolean currentState(RoutineEvent event) {
        // Until the static context is set, every event reports null, so resetState leaves flags
        // alone and isActive falls back to them.
        Context context = DataCollectionApp.context;
        if (context == null) {
            return null;
        }
        // Read before the switch for the negated cases below, which ask for their opposite's state
        // and invert it.
        RoutineEvent opposite = event.opposite();
        switch (event) {
            case SCREEN_ON:
                return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
            case CALL_STARTED:
                // Without the phone permission, getCallState can throw SecurityException, and the
                // call is then reported as not in progress. Any state other than idle, ringing
                // included, counts as a started call.
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
                } catch (SecurityException e) {
                    return false;
                }
            case POWER_CONNECTED: {
                // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast
                // returns its last intent without registering anything; EXTRA_PLUGGED is nonzero
                // for any power source.
                Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            }
            case BATTERY_LOW: {
                Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (battery == null) {
                    return false;
                }
                int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Low means at or below 15 percent of the scale, in integers. Level 15 of scale
                // 100 gives 1500 <= 1500, which is true; level 16 gives 1600, which is false. A
                // missing level or scale (default -1), or a zero scale, reads as not low.
                return level >= 0 && scale > 0 && level * 100 <= scale * 15;
            }
            case WIFI_CONNECTED: {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null manager or no active network counts as not connected. Only an active,
                // connected network of Wi-Fi type reads true, so Wi-Fi that is up but not the
                // active network reads false.
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
            }
            case WIFI_ON: {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                return wm != null && wm.isWifiEnabled();
            }
            case HAS_RECENT_LOCATION:
                return LocationProvider.isRecentLocation(LocationProvider.getInstance().getLastLocation());
            case INTENSIVE_DATA_TRANSFER_ON:
                // There is no probe for transfer volume. This always reads false, so isActive
                // reports INTENSIVE_DATA_TRANSFER_ON as false and its opposite as true whatever
                // flag was delivered.
                return false;
            case DEVICE_BOOT:
                // A missing is_device_shutting_down preference counts as booted.
                return !SettingsStore.getPreferences().getBoolean("is_device_shutting_down", false);
            case SCREEN_OFF:
            case CALL_ENDED:
            case POWER_DISCONNECTED:
            case BATTERY_OKAY:
            case WIFI_DISCONNECTED:
            case WIFI_OFF:
            case LACKS_RECENT_LOCATION:
            case INTENSIVE_DATA_TRANSFER_OFF:
            case DEVICE_SHUTDOWN: {
                // Each of these is the negation of its opposite's probe; for example, SCREEN_OFF
                // is !isInteractive(). A null stays null. No opposite here is itself in this
                // group, so the recursion is one level deep.
                Boolean other = currentState(opposite);
                return other == null ? null : !other;
            }
            default:
                // EMPTY, PERIODIC, ONE_SHOT, REFRESH_BASE_ROUTINES and both significant-change
                // events have no state to read.
                return null;
        }
    }

    /**
     * Starts the timer, alarm or event monitor a stored schedule stands for.
     */
    public static void scheduleRoutine(RoutineSchedule schedule) {
        // The schedule's class picks the path. A periodic or one-shot routine schedule never
        // reaches the event branch, whatever its name.
        if (schedule instanceof PeriodicRoutineSchedule) {
            PeriodicRoutineSchedule periodic = (PeriodicRoutineSchedule) schedule;
            // Example: a 30000 ms interval runs on a java.util.Timer inside this process, while
            // 60000 ms or more goes to a repeating alarm. The timer is registered under the
            // routine name so cancelRoutine can find it.
            if (periodic.intervalMillis < MIN_ALARM_PERIOD) {
                Timer timer = new Timer();
                timer.scheduleAtFixedRate(new PeriodicReceiverTask(PeriodicReceiver.getInstance(),
                        PeriodicReceiver.createIntent(periodic.routineName)), Math.max(0L, periodic.delay), periodic.intervalMillis);
                PeriodicReceiver.registerTimer(periodic.routineName, timer);
            } else {
                long now = System.currentTimeMillis();
                AlarmDatabase alarms = AlarmDatabase.getInstance();
                // The first creation time is kept per routine name, so scheduling again keeps the
                // same phase. A value of zero or less means none is saved, and the current time is
                // stored.
                long created = AlarmDatabase.getLastCreateTime(periodic.routineName);
                if (created <= 0L) {
                    created = now;
                    alarms.saveAlarm(periodic.routineName, created);
                }
                // The first run is the delay after the alarm was first created; runs missed since
                // then are skipped to the next one due.
                long triggerAt = created + periodic.delay;
                if (triggerAt < now) {
                    // Example: created 0, delay 10000, interval 60000, now 130000. triggerAt 10000
                    // is 120000 behind, so 120000/60000 + 1 = 3 periods are added, giving 190000.
                    // The +1 moves a run that lands exactly on now a full period later. Intervals
                    // here are at least MIN_ALARM_PERIOD, so the division never sees zero.
                    triggerAt += ((now - triggerAt) / periodic.intervalMillis + 1) * periodic.intervalMillis;
                }
                PeriodicReceiver.scheduleRepeating(periodic, triggerAt);
            }
        } else if (schedule instanceof OneShotRoutineSchedule) {
            OneShotRoutineSchedule oneShot = (OneShotRoutineSchedule) schedule;
            // A routine already reported as run is not scheduled again. Otherwise the delay counts
            // from this call, so each new scheduling pushes the alarm later.
            if (!OneShotReceiver.hasRun(oneShot.name)) {
                OneShotReceiver.scheduleAlarm(OneShotReceiver.createIntent(oneShot.name),
                        System.currentTimeMillis() + oneShot.delay);
            }
        } else {
            // Any other schedule names a monitored event; a name matching no RoutineEvent is
            // ignored.
            RoutineEvent event = toEvent(schedule.name);
            if (event != null) {
                event.activate();
            }
        }
    }

    /**
     * Stops what scheduleRoutine started for the schedule.
     */
    public static void cancelRoutine(RoutineSchedule schedule) {
        if (schedule instanceof PeriodicRoutineSchedule) {
            String name = ((PeriodicRoutineSchedule) schedule).routineName;
            // Both the timer and the alarm are cancelled because the interval decided which was
            // used. The creation time in AlarmDatabase is not removed here, so a later
            // scheduleRoutine resumes the old phase.
            PeriodicReceiver.cancelTimer(name);
            AlarmManager am = (AlarmManager) DataCollectionApp.context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.cancel(PeriodicReceiver.createPendingIntent(name));
            }
        } else if (schedule instanceof OneShotRoutineSchedule) {
            // schedule.name is the routine name given to the constructor, matching the intent
            // built in scheduleRoutine.
            OneShotReceiver.cancelAlarm(OneShotReceiver.createIntent(schedule.name));
        } else {
            RoutineEvent event = toEvent(schedule.name);
            Monitor monitor = event == null ? null : monitorFor(event);
            if (monitor != null) {
                monitor.stopMonitoring();
            }
        }
    }

    /**
     * Whether the name is a monitored event whose state holds now.
     */
    public static boolean isMonitorRoutine(String name) {
        RoutineEvent event = toEvent(name);
        // False for names without a monitor, even if occurred set their flag. Unlike isActive,
        // this reads only the delivered flag, never the device.
        return event != null && monitorFor(event) != null && isMonitorEvent(event);
    }

    /**
     * Whether the state the event reports holds now.
     */
    public static boolean isMonitorEvent(RoutineEvent event) {
        return event.holds;
    }

    /**
     * Prefers the live reading from currentState and falls back to the delivered flag only when
     * there is no reading; unknown names are inactive.
     */
    public static boolean isActive(String eventName) {
        RoutineEvent event = toEvent(eventName);
        if (event == null) {
            return false;
        }
        Boolean now = currentState(event);
        return now != null ? now : event.holds;
    }

    /**
     * valueOf is case-sensitive and throws IllegalArgumentException for unknown names. null is
     * checked first because valueOf throws NullPointerException for it, which the catch would not
     * stop.
     */
    private static RoutineEvent toEvent(String name) {
        try {
            return name == null ? null : RoutineEvent.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
