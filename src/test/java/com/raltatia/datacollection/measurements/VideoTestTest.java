package com.raltatia.datacollection.measurements;

import android.database.Cursor;

import com.raltatia.datacollection.DataCollectionTestSupport;
import com.raltatia.datacollection.config.MeasurementConfig;
import android.content.ContentValues;
import com.raltatia.datacollection.reports.UploadLog;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video test run as a routine plays the clip past its threshold, and is stored and
 * uploaded; a test without a video URL still ends, records why, and is stored and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTestTest {

    @Before
    public void setUp() {
        DataCollectionTestSupport.reset();
        DataCollectionTestSupport.setStatic("com.raltatia.datacollection.measurements.VideoMeasurement", "running", false);
    }

    @Test
    public void aVideoTestWithoutAUrlEndsWithItsReasonAndIsUploaded() throws Exception {
        VideoMeasurement video = run(MeasurementLauncher.MeasurementType.CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST, "");

        Cursor c = VideoDatabase.getInstance().getDatabase().rawQuery("select count(*) from video", null);
        c.moveToFirst();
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

    @Test
    public void aVideoTestPlaysTheClipPastTheThresholdAndStoresItsRow() throws Exception {
        VideoMeasurement video = run(MeasurementLauncher.MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST,
                "https://video.example/test.mp4");

        // The clip's header gives 60 s; the test stopped once playback passed the 30 s threshold.
        ContentValues result = video.getResult().toContentValues(new ContentValues());
        assertEquals(60000L, (long) result.getAsLong("VIDEO_LENGTH"));
        assertTrue(result.getAsLong("VIDEO_PLAYING_TIME") > 30000);
        assertTrue(result.getAsLong("VIDEO_TIME_TO_FIRST_FRAME") >= 0);
        assertEquals(1, (int) result.getAsInteger("VIDEO_BUFFERING_COUNT"));
        // Its row was stored, then uploaded.
        List<UploadLog.UploadRecord> records = UploadLog.getRecords();
        UploadLog.UploadRecord last = records.get(records.size() - 1);
        assertEquals("video", last.measurementId);
        assertEquals(1, last.rowCount);
    }

    /** Runs a video test of the type on the URL, as a routine starts it, until it ends. */
    private static VideoMeasurement run(MeasurementLauncher.MeasurementType type, String url) throws Exception {
        final VideoMeasurement video = (VideoMeasurement) type.getMeasurement();
        final boolean[] done = {false};
        MeasurementCallback callback = new MeasurementCallback() {
            @Override
            public void onComplete() {
                done[0] = true;
            }
        };
        video.addListener2(callback);
        MeasurementLauncher.startMeasurement(new MeasurementRequest(video, true,
                new MeasurementConfig("video", type.name(), url), '\0'));
        // A player plays on the Android clock, which runs along here.
        DataCollectionTestSupport.waitFor("the video test", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return done[0];
        }, 20000);
        video.removeListener2(callback);
        return video;
    }
}
