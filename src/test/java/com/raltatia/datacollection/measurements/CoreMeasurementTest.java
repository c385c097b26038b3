/*
 * Checks the CORE snapshot path. A task started through MeasurementLauncher stores a
 * composite_measurements row, and an UploadTask sends the stored rows. The outcome is read from
 * the last UploadLog record. A 200 response is expected to empty the table and add one
 * network_type_hour rollup row. A 401, caused by changing the client id, leaves the row in place.
 * With WRITE_EXTERNAL_STORAGE granted, the uploaded rows also land in a single CSV file.
 * takeSnapshot waits on a completion listener, because the snapshot finishes off the test thread.
 */
package com.raltatia.datacollection.measurements;

import android.Manifest;
import android.database.Cursor;
import android.os.Environment;

import com.raltatia.datacollection.DataCollectionTestSupport;
import com.raltatia.datacollection.reports.ReportUploader;
import com.raltatia.datacollection.reports.UploadLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 5, 10 and 11: a core snapshot started the way routines start it, stored, then uploaded to
 * the report server (and copied to CSV when storage may be written).
 */
@RunWith(RobolectricTestRunner.class)
public class CoreMeasurementTest {

    @Before
    public void setUp() {
        DataCollectionTestSupport.reset();
    }

    /**
     * Returns the row count of a table in the measurement database, read from the single count(*)
     * column.
     */
    private static int count(String table) {
        Cursor c = MeasurementDatabase.getInstance().getDatabase().rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private static void takeSnapshot(String name) throws Exception {
        // The listener is added to the object that CORE.getMeasurement returns, and it is removed
        // after the wait so it does not fire in later snapshots.
        final CoreMeasurement core = (CoreMeasurement) MeasurementLauncher.MeasurementType.CORE.getMeasurement();
        final boolean[] done = {false};
        MeasurementCallback callback = new MeasurementCallback() {
            @Override
            public void onComplete() {
                done[0] = true;
            }
        };
        core.addListener2(callback);
        // The task names its type with the string CORE, the way routines start it.
        MeasurementLauncher.startMeasurement(new MeasurementTask(name, "CORE", "", true));
        DataCollectionTestSupport.waitFor("the core snapshot", () -> done[0], 15000);
        core.removeListener2(callback);
    }

    @Test
    public void aSnapshotIsStoredWithTimeAndNetworkColumns() throws Exception {
        takeSnapshot("cells");

        Cursor c = MeasurementDatabase.getInstance().getDatabase()
                .rawQuery("select NAME, TIME, NETWORK_TYPE, SCREEN_ON, BT_LEVEL, APP_VRS_CODE from composite_measurements", null);
        assertTrue(c.moveToFirst());
        assertEquals("cells", c.getString(0));
        // TIME is in epoch milliseconds and must lie within a minute of the current time.
        assertTrue(Math.abs(System.currentTimeMillis() - c.getLong(1)) < 60000);
        assertFalse(c.isNull(2));
        assertEquals("67.13", c.getString(5));
        c.close();
    }

    @Test
    public void storedSnapshotsAreUploadedAndFoldedIntoTheRollups() throws Exception {
        takeSnapshot("cells");
        assertEquals(1, count("composite_measurements"));

        // A fresh CoreMeasurement is passed together with the same MeasurementDatabase the
        // snapshot was written to.
        new ReportUploader.UploadTask(MeasurementLauncher.MeasurementType.CORE, new CoreMeasurement(),
                MeasurementDatabase.getInstance(), ReportUploader.UploadTrigger.TEST).execute();

        List<UploadLog.UploadRecord> records = UploadLog.getRecords();
        UploadLog.UploadRecord last = records.get(records.size() - 1);
        assertEquals(200, last.httpCode);
        assertEquals("composite_measurements", last.measurementId);
        assertEquals(0, count("composite_measurements"));
        // The uploaded snapshot is expected to fold into one network_type_hour row while its own
        // row is deleted.
        assertEquals(1, count("network_type_hour"));
    }

    @Test
    public void aRejectedUploadKeepsTheRows() throws Exception {
        takeSnapshot("cells");
        // Changing client_id after the snapshot makes the upload answer 401, and the row must then
        // stay stored.
        DataCollectionTestSupport.setConfig("client_id", "unknown-client");

        new ReportUploader.UploadTask(MeasurementLauncher.MeasurementType.CORE, new CoreMeasurement(),
                MeasurementDatabase.getInstance(), ReportUploader.UploadTrigger.TEST).execute();

        List<UploadLog.UploadRecord> records = UploadLog.getRecords();
        assertEquals(401, records.get(records.size() - 1).httpCode);
        assertEquals(1, count("composite_measurements"));
    }

    @Test
    public void withStorageAllowedUploadedSnapshotsAreAlsoCopiedToCsv() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        takeSnapshot("cells");

        new ReportUploader.UploadTask(MeasurementLauncher.MeasurementType.CORE, new CoreMeasurement(),
                MeasurementDatabase.getInstance(), ReportUploader.UploadTrigger.TEST).execute();

        // The file goes to a WifiFinder folder in external storage: one file named after the
        // table, holding a quoted header line and one quoted data line for the single snapshot.
        File[] files = new File(Environment.getExternalStorageDirectory(), "WifiFinder").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("composite_measurements_"));
        List<String> lines = Files.readAllLines(files[0].toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).contains("\"NAME\""));
        assertTrue(lines.get(1).contains("\"cells\""));
    }
}
