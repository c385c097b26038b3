/*
 * Runs a media player video test through MeasurementLauncher with an empty third config value and
 * checks how it ends. The completion callback fires and the local video table holds no rows. The
 * last upload record shows the video measurement sent with HTTP 200 and one row, and the result
 * carries both the error reason and the player type.
 */
package com.raltatia.datacollection.measurements;

import android.database.Cursor;

import com.raltatia.datacollection.DataCollectionTestSupport;
import com.raltatia.datacollection.config.MeasurementConfig;
import android.content.ContentValues;
import com.raltatia.datacollection.reports.UploadLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 8: a video test run as a routine runs it; a test without a video URL still ends, records
 * why, and is stored and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTestTest {

    @Before
    public void setUp() {
        DataCollectionTestSupport.reset();
        // Clears the measurement's static running flag so a run left over from an earlier test
        // cannot stop this one from starting.
        DataCollectionTestSupport.setStatic("com.raltatia.datacollection.measurements.VideoMeasurement", "running", false);
    }

    @Test
    public void aVideoTestWithoutAUrlEndsWithItsReasonAndIsUploaded() throws Exception {
        MeasurementLauncher.MeasurementType type = MeasurementLauncher.MeasurementType.CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST;
        final VideoMeasurement video = (VideoMeasurement) type.getMeasurement();
        // A one-element array lets the anonymous callback set a flag that the waiting lambda
        // reads.
        final boolean[] done = {false};
        MeasurementCallback callback = new MeasurementCallback() {
            @Override
            public void onComplete() {
                done[0] = true;
            }
        };
        video.addListener2(callback);
        MeasurementLauncher.startMeasurement(new MeasurementRequest(video, true,
                new MeasurementConfig("video", type.name(), ""), '\0'));
        DataCollectionTestSupport.waitFor("the video test", () -> done[0], 20000);
        // Removed after the wait so this callback does not fire during later runs of the same
        // measurement instance.
        video.removeListener2(callback);

        Cursor c = VideoDatabase.getInstance().getDatabase().rawQuery("select count(*) from video", null);
        c.moveToFirst();
        // The table is empty once the run has ended, even though the upload below reports one row.
        assertEquals(0, c.getInt(0));
        c.close();
        List<UploadLog.UploadRecord> records = UploadLog.getRecords();
        UploadLog.UploadRecord last = records.get(records.size() - 1);
        assertEquals("video", last.measurementId);
        assertEquals(200, last.httpCode);
        assertEquals(1, last.rowCount);

        ContentValues result = video.getResult().toContentValues(new ContentValues());
        assertEquals("EMPTY_URL", result.getAsString("VIDEO_ERROR_REASON"));
        assertEquals("MEDIA-PLAYER-API", result.getAsString("VIDEO_PLAYER_TYPE"));
    }
}
