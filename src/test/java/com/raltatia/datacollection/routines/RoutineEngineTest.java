package com.raltatia.datacollection.routines;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.raltatia.datacollection.DataCollectionTestSupport;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Stored routines run when their schedule fires, or wait until the events they need hold.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutineEngineTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = DataCollectionTestSupport.reset();
        DataCollectionTestSupport.setConfig("enabled", "false");
        RoutineManager.getInstance().start(app, 2);
        runRoutineCommands();
    }

    private static void runRoutineCommands() throws Exception {
        for (Intent intent : DataCollectionTestSupport.takeStartedServices()) {
            if (RoutineService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(RoutineService.class, intent).create().startCommand(0, 1);
            }
        }
        DataCollectionTestSupport.drainExecutor();
    }

    private static int count(String sql) {
        Cursor c = sql.contains("composite_measurements")
                ? MeasurementDatabase.getInstance().getDatabase().rawQuery(sql, null)
                : RoutineStore.database.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void aPeriodicAlarmRunsTheRoutinesSnapshot() throws Exception {
        PeriodicReceiver.getInstance().onReceive(app, PeriodicReceiver.createIntent("cells"));
        runRoutineCommands();

        DataCollectionTestSupport.waitFor("the routine's snapshot",
                () -> count("select count(*) from composite_measurements where NAME = 'cells'") == 1, 15000);
    }

    @Test
    public void aRoutineWaitsForTheEventsItNeeds() throws Exception {
        RoutineEvent.CALL_STARTED.occurred();
        PeriodicReceiver.getInstance().onReceive(app, PeriodicReceiver.createIntent("speeds"));
        runRoutineCommands();

        assertTrue(count("select count(*) from routines where NAME = 'speeds' and IS_WAITING = 1") > 0);
        Thread.sleep(3000);
        assertEquals(0, count("select count(*) from composite_measurements where NAME = 'speeds'"));
    }
}
