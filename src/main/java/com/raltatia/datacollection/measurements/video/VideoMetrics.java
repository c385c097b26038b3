/*
 * Extends the playback result with extra fields and turns every field into a database row.
 * getFieldValue maps each VideoField to its field. Both toContentValues methods walk
 * VideoField.values() in declaration order and write each value through DatabaseUtil.putValue,
 * under the plain column name or with the test marker appended. getRoutineEvent always returns
 * EMPTY, so this result schedules nothing.
 */
package com.raltatia.datacollection.measurements.video;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.ResultProvider;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.storage.DatabaseUtil;

/**
 * The result of a video test, one VideoTestColumns column per field: the playback's result with
 * the video's URL and the full-info values.
 */
public class VideoMetrics extends PlaybackResult implements Measurement, ResultProvider {
    /**
     * Columns beyond PlaybackResult; getFieldValue returns them as held, so unset ones give null,
     * 0 or 0.0. The fullInfo field is not a column, so its values reach the row only through these
     * fields.
     */
    String url;
    double initialBufferTime;
    double stallingRatio;
    double videoPlayDuration;
    int videoResolution;
    int videoCode;
    int videoCodeProfile;

    /**
     * Each case returns the field boxed, for example a long as Long, and each boxed type matches
     * the column type its VideoField declares. A constant with no case here falls to default and
     * is written as null.
     */
    Object getFieldValue(VideoTestColumns.VideoField field) {
        switch (field) {
            case VIDEO_URL:
                return url;
            case VIDEO_EVENTS:
                return events;
            case VIDEO_START_TIME:
                return startTime;
            case VIDEO_END_TIME:
                return endTime;
            case VIDEO_LENGTH:
                return videoLength;
            case VIDEO_WIDTH:
                return videoWidth;
            case VIDEO_HEIGHT:
                return videoHeight;
            case VIDEO_RESOURCE:
                return resource;
            case VIDEO_SEEK_TIME:
                return seekTime;
            case VIDEO_TOTAL_SEEK_TIME:
                return totalSeekTime;
            case VIDEO_BUFFERING_COUNT:
                return bufferingCount;
            case VIDEO_SEEK_COUNT:
                return seekCount;
            case VIDEO_TIME_TO_FIRST_FRAME:
                return timeToFirstFrame;
            case VIDEO_BUFFERED_PERCENTAGE:
                return bufferedPercentage;
            case VIDEO_REQUESTED_QUALITY:
                return requestedQuality;
            case VIDEO_MIN_BUFFER_MS:
                return minBufferMs;
            case VIDEO_MAX_BUFFER_MS:
                return maxBufferMs;
            case VIDEO_BUFFER_FOR_PLAYBACK_MS:
                return bufferForPlaybackMs;
            case VIDEO_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS:
                return bufferForPlaybackAfterRebufferMs;
            case VIDEO_PREPARING_TIME:
                return preparingTime;
            case VIDEO_BUFFERING_TIME:
                return bufferingTime;
            case VIDEO_PLAYING_TIME:
                return playingTime;
            case VIDEO_TEST_DURATION:
                return testDuration;
            case VIDEO_ERROR_REASON:
                return errorReason;
            case VIDEO_PLATFORM:
                return platform;
            case VIDEO_CONNECTION_TYPE:
                return connectionType;
            case VIDEO_CURRENT_POSITION:
                return currentPosition;
            case VIDEO_PLAYER_TYPE:
                return playerType;
            case VIDEO_INITIAL_BUFFER_TIME:
                return initialBufferTime;
            case VIDEO_STALLING_RATIO:
                return stallingRatio;
            case VIDEO_PLAY_DURATION:
                return videoPlayDuration;
            case VIDEO_RESOLUTION:
                return videoResolution;
            case VIDEO_CODE:
                return videoCode;
            case VIDEO_CODE_PROFILE:
                return videoCodeProfile;
            default:
                return null;
        }
    }

    @Override
    public final ContentValues toContentValues(ContentValues values) {
        // One column per constant, so a new column needs both a constant in VideoField and a case
        // in getFieldValue.
        for (VideoTestColumns.VideoField field : VideoTestColumns.VideoField.values()) {
            DatabaseUtil.putValue(values, field.getColumnName(), getFieldValue(field));
        }
        return values;
    }

    @Override
    public final ContentValues toContentValues(ContentValues values, MeasurementLauncher.TestMarker marker) {
        for (VideoTestColumns.VideoField field : VideoTestColumns.VideoField.values()) {
            // The same values as the method above, but each column name is followed by
            // marker.marker, so one row can hold several tests under distinct names.
            DatabaseUtil.putValue(values, field.getColumnName() + marker.marker, getFieldValue(field));
        }
        return values;
    }

    @Override
    public final EventScheduler.RoutineEvent getRoutineEvent() {
        return EventScheduler.RoutineEvent.EMPTY;
    }
}
