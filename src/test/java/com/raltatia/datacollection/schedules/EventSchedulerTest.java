package com.raltatia.datacollection.schedules;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.raltatia.datacollection.DataCollectionTestSupport;
import com.raltatia.datacollection.interrupters.Interrupter;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;
import com.raltatia.datacollection.schedules.monitors.LacksRecentLocationMonitor;
import com.raltatia.datacollection.schedules.monitors.LocationFreshnessMonitor;
import com.raltatia.datacollection.schedules.monitors.RecentLocationMonitor;
import com.raltatia.datacollection.schedules.timebased.AlarmDatabase;
import com.raltatia.datacollection.schedules.timebased.OneShotReceiver;
import com.raltatia.datacollection.storage.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Schedules firing: periodic and one-shot alarms, sub-minute timers, and the event states the
 * routines wait on.
 */
@RunWith(RobolectricTestRunner.class)
public class EventSchedulerTest {

    private Application app;

    @Before
    public void setUp() {
        app = DataCollectionTestSupport.reset();
        DataCollectionTestSupport.setConfig("enabled", "false");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The routine events sent to RoutineService so far, as "EVENT routine".
     */
    private static List<String> sentEvents() {
        List<String> events = new ArrayList<>();
        for (Intent intent : DataCollectionTestSupport.takeStartedServices()) {
            if ("ACTION_NEW_EVENT".equals(intent.getStringExtra("extras_action_name"))) {
                Object names = intent.getExtras().get("extras_routine_name");
                events.add(intent.getSerializableExtra("extras_event") + " " + names);
            }
        }
        return events;
    }

    @Test
    public void aPeriodicRoutineGetsARepeatingAlarmFromItsFirstCreation() {
        long created = System.currentTimeMillis() - 3 * 3600000L;
        AlarmDatabase.getInstance().saveAlarm("speeds", created);

        EventScheduler.scheduleRoutine(new PeriodicRoutineSchedule("speeds", 3600000L, 7200000L));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(7200000L, alarm.interval);
        // First run one hour after creation, then every two hours: the next one due is at +5 h.
        assertEquals(created + 5 * 3600000L, alarm.triggerAtTime);
    }

    @Test
    public void aNewPeriodicRoutineStartsAfterItsDelay() {
        long before = System.currentTimeMillis();
        EventScheduler.scheduleRoutine(new PeriodicRoutineSchedule("daily", 60000L, AlarmManager.INTERVAL_DAY));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= before + 60000L && alarm.triggerAtTime <= System.currentTimeMillis() + 60000L);
        assertTrue(AlarmDatabase.hasAlarm("daily"));
    }

    @Test
    public void aSubMinutePeriodRunsOnATimerThatSendsThePeriodicEvent() throws Exception {
        EventScheduler.scheduleRoutine(new PeriodicRoutineSchedule("cells", 0L, 200L));
        final List<String> events = new ArrayList<>();
        DataCollectionTestSupport.waitFor("two periodic events", () -> {
            events.addAll(sentEvents());
            return events.size() >= 2;
        }, 10000);
        EventScheduler.cancelRoutine(new PeriodicRoutineSchedule("cells", 0L, 200L));

        assertEquals("PERIODIC [cells]", events.get(0));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void aOneShotRoutineFiresOnce() {
        EventScheduler.scheduleRoutine(new OneShotRoutineSchedule("speeds_oneshot", 600000L));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 590000L);

        // The alarm goes off twice (as after a reschedule); the routine runs once.
        Intent fired = OneShotReceiver.createIntent("speeds_oneshot");
        OneShotReceiver.getInstance().onReceive(app, fired);
        OneShotReceiver.getInstance().onReceive(app, fired);

        assertEquals(Collections.singletonList("ONE_SHOT [speeds_oneshot]"), sentEvents());
        assertTrue(SettingsStore.getPreferences().getBoolean("did_oneshot_run_for_speeds_oneshot", false));

        // Once run, it is not scheduled again.
        EventScheduler.scheduleRoutine(new OneShotRoutineSchedule("speeds_oneshot", 600000L));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void twoOneShotRoutinesKeepTheirOwnAlarms() {
        EventScheduler.scheduleRoutine(new OneShotRoutineSchedule("first_oneshot", 600000L));
        EventScheduler.scheduleRoutine(new OneShotRoutineSchedule("second_oneshot", 600000L));

        assertEquals(2, alarms().getScheduledAlarms().size());

        // Each routine's alarm sends its own event in the same process.
        OneShotReceiver.getInstance().onReceive(app, OneShotReceiver.createIntent("first_oneshot"));
        OneShotReceiver.getInstance().onReceive(app, OneShotReceiver.createIntent("second_oneshot"));
        assertEquals(Arrays.asList("ONE_SHOT [first_oneshot]", "ONE_SHOT [second_oneshot]"), sentEvents());
    }

    @Test
    public void theLacksLocationMonitorKeepsCheckingWhenTheRecentOneStops() {
        RoutineEvent.LACKS_RECENT_LOCATION.activate();
        RoutineEvent.HAS_RECENT_LOCATION.activate();
        RecentLocationMonitor.getInstance().stopMonitoring();

        // With no location fix, the check finds none.
        LocationFreshnessMonitor.dispatchLocationState();
        LacksRecentLocationMonitor.getInstance().stopMonitoring();
        assertEquals(Collections.singletonList("LACKS_RECENT_LOCATION [null]"), sentEvents());
    }

    @Test
    public void interruptersAreLiftedByTheOppositeEvent() {
        assertEquals(Collections.singletonList(RoutineEvent.SCREEN_ON), Interrupter.fromEvent(RoutineEvent.SCREEN_OFF).dependentEvents);
        assertEquals(Collections.singletonList(RoutineEvent.CALL_ENDED), Interrupter.fromEvent(RoutineEvent.CALL_STARTED).dependentEvents);
        assertEquals(Collections.singletonList(RoutineEvent.POWER_DISCONNECTED), Interrupter.fromEvent(RoutineEvent.POWER_CONNECTED).dependentEvents);
        assertTrue(Interrupter.fromEvent(RoutineEvent.SIGNIFICANT_MOTION).dependentEvents.isEmpty());
    }

    @Test
    public void anEventHoldsUntilItsOppositeArrives() {
        RoutineEvent.WIFI_DISCONNECTED.occurred();
        assertTrue(EventScheduler.isMonitorEvent(RoutineEvent.WIFI_DISCONNECTED));
        assertFalse(EventScheduler.isMonitorEvent(RoutineEvent.WIFI_CONNECTED));

        RoutineEvent.WIFI_CONNECTED.occurred();
        assertTrue(EventScheduler.isMonitorEvent(RoutineEvent.WIFI_CONNECTED));
        assertFalse(EventScheduler.isMonitorEvent(RoutineEvent.WIFI_DISCONNECTED));
        assertTrue(EventScheduler.isMonitorRoutine("WIFI_CONNECTED"));
        assertFalse(EventScheduler.isMonitorRoutine("NOT_AN_EVENT"));
    }
}
