package com.raltatia.datacollection.measurements;

import android.content.ContentValues;
import android.database.Cursor;

import com.raltatia.datacollection.DataCollectionTestSupport;
import com.raltatia.datacollection.reports.UploadLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A speed test (HTTP ping, download, upload against the configured hosts), stored and
 * uploaded right away.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedMeasurementTest {

    @Before
    public void setUp() {
        DataCollectionTestSupport.reset();
        DataCollectionTestSupport.setConfig("upload_size_bytes", "300000");
        // Each phase takes its own count for the run's type ("speeds" is automatic).
        DataCollectionTestSupport.setConfig("auto_ping_count", "3");
        DataCollectionTestSupport.setConfig("auto_upload_count", "2");
        DataCollectionTestSupport.setConfig("download_url", "http://cdn-two.example/data.zip");
        DataCollectionTestSupport.setConfig("upload_url", "http://upload-bucket.example");
    }

    @Test
    public void aSpeedTestIsMeasuredStoredAndUploaded() throws Exception {
        final SpeedMeasurement speed = (SpeedMeasurement) MeasurementLauncher.MeasurementType.CORE_X_SPEED.getMeasurement();
        final boolean[] done = {false};
        MeasurementCallback callback = new MeasurementCallback() {
            @Override
            public void onComplete() {
                done[0] = true;
            }
        };
        speed.addListener2(callback);
        MeasurementLauncher.startMeasurement(new MeasurementTask("speeds", "CORE_X_SPEED", "", true));
        DataCollectionTestSupport.waitFor("the speed test", () -> done[0], 60000);
        speed.removeListener2(callback);

        ContentValues values = speed.getResult().toContentValues(new ContentValues());
        assertEquals(values.toString(), 1L << 20, ((Number) values.get("SP_DL_SIZE")).longValue());
        assertTrue(((Number) values.get("SP_DL_SPEED_TRIMMED")).longValue() > 0);
        assertEquals("cdn-two.example", values.getAsString("SP_DL_HOST"));
        assertEquals(1, ((Number) values.get("SP_DL_THREADS")).intValue());
        assertEquals(2, ((Number) values.get("SP_UL_THREADS")).intValue());
        assertEquals("akamai", values.getAsString("SP_CDN"));
        assertEquals("S3", values.getAsString("SP_UL_CDN"));
        assertTrue(((Number) values.get("SP_UL_SPEED_BUFF")).longValue() > 0);
        assertEquals("speeds", values.getAsString("name"));

        List<UploadLog.UploadRecord> records = UploadLog.getRecords();
        UploadLog.UploadRecord last = records.get(records.size() - 1);
        assertEquals("speed", last.measurementId);
        assertEquals(200, last.httpCode);
        Cursor c = SpeedDatabase.getInstance().getDatabase().rawQuery("select count(*) from speed", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }

    @Test
    public void anAutomaticTestBacksOffWhileOneRuns() throws Exception {
        DataCollectionTestSupport.setStatic("com.raltatia.datacollection.measurements.SpeedMeasurement", "running", true);
        SpeedMeasurement speed = new SpeedMeasurement();
        speed.start(new MeasurementTask("speeds", MeasurementLauncher.MeasurementType.CORE_X_SPEED, "", true));
        assertEquals(null, speed.getResult());
    }
}
