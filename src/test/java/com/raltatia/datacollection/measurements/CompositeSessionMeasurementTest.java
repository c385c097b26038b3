package com.raltatia.datacollection.measurements;

import android.database.Cursor;

import com.raltatia.datacollection.DataCollectionTestSupport;
import com.raltatia.datacollection.reports.ReportUploader;
import com.raltatia.datacollection.reports.UploadLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A session (screen, call or power) keeps a snapshot at its start and at its end in one row,
 * which is then uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class CompositeSessionMeasurementTest {

    @Before
    public void setUp() {
        DataCollectionTestSupport.reset();
    }

    private static Cursor sessions() {
        return CompositeSessionDatabase.getInstance().getDatabase()
                .rawQuery("select NAME, TIME_a, TIME_b, SESSION_INTERRUPTED from composite_measurement_sessions", null);
    }

    @Test
    public void aSessionRowGetsItsStartAndEndSnapshots() throws Exception {
        MeasurementTask start = new MeasurementTask("screen_session", MeasurementLauncher.MeasurementType.CORE_SESSION, "1", true);
        new CompositeSessionMeasurement().start(start);
        DataCollectionTestSupport.waitFor("the session start", () -> {
            Cursor c = sessions();
            boolean stored = c.moveToFirst() && !c.isNull(1);
            c.close();
            return stored;
        }, 15000);

        final CompositeSessionMeasurement end = new CompositeSessionMeasurement();
        final boolean[] ended = {false};
        end.addListener2(() -> ended[0] = true);
        end.start(new MeasurementTask("screen_session", MeasurementLauncher.MeasurementType.CORE_SESSION, "2", true));
        DataCollectionTestSupport.waitFor("the session end", () -> ended[0], 15000);

        Cursor c = sessions();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("screen_session", c.getString(0));
        assertFalse(c.isNull(2));
        assertTrue(c.getLong(2) >= c.getLong(1));
        c.close();

        new ReportUploader.UploadTask(MeasurementLauncher.MeasurementType.CORE_SESSION, end,
                CompositeSessionDatabase.getInstance(), ReportUploader.UploadTrigger.TEST).execute();
        List<UploadLog.UploadRecord> records = UploadLog.getRecords();
        assertEquals(200, records.get(records.size() - 1).httpCode);
        c = sessions();
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void anInterruptedSessionIsMarked() throws Exception {
        new CompositeSessionMeasurement().start(new MeasurementTask("calls", MeasurementLauncher.MeasurementType.CORE_SESSION, "1", true));
        DataCollectionTestSupport.waitFor("the session start", () -> {
            Cursor c = sessions();
            boolean stored = c.moveToFirst();
            c.close();
            return stored;
        }, 15000);

        MeasurementLauncher.stopMeasurement(new MeasurementTask("calls", MeasurementLauncher.MeasurementType.CORE_SESSION, "", true) {
            {
                type = MeasurementLauncher.MeasurementType.CORE_SESSION.getMeasurement();
            }
        });

        Cursor c = sessions();
        c.moveToFirst();
        assertEquals(1, c.getInt(3));
        c.close();
    }

    @Test(expected = IllegalArgumentException.class)
    public void aSessionNeedsAStartOrEndMarker() {
        new CompositeSessionMeasurement().start(new MeasurementTask("calls", MeasurementLauncher.MeasurementType.CORE_SESSION, "", true));
    }
}
