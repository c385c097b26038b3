package com.raltatia.datacollection.measurements.video;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * The columns of a video test result (VideoMetrics).
 */
public class VideoTestColumns {

    /**
     * The column name is the constant's own name, so renaming a constant renames its column.
     * VideoMetrics writes the columns in the order they are declared here.
     */
    public enum VideoField implements ColumnDefinition {
        VIDEO_URL(String.class),
        VIDEO_EVENTS(String.class),
        VIDEO_START_TIME(Long.class),
        VIDEO_END_TIME(Long.class),
        VIDEO_LENGTH(Long.class),
        VIDEO_WIDTH(Integer.class),
        VIDEO_HEIGHT(Integer.class),
        VIDEO_RESOURCE(String.class),
        VIDEO_SEEK_TIME(Long.class),
        VIDEO_TOTAL_SEEK_TIME(Long.class),
        VIDEO_BUFFERING_COUNT(Integer.class),
        VIDEO_SEEK_COUNT(Long.class),
        VIDEO_TIME_TO_FIRST_FRAME(Long.class),
        VIDEO_BUFFERED_PERCENTAGE(Integer.class),
        VIDEO_REQUESTED_QUALITY(String.class),
        VIDEO_MIN_BUFFER_MS(Integer.class),
        VIDEO_MAX_BUFFER_MS(Integer.class),
        VIDEO_BUFFER_FOR_PLAYBACK_MS(Integer.class),
        VIDEO_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS(Integer.class),
        VIDEO_PREPARING_TIME(Long.class),
        VIDEO_BUFFERING_TIME(Long.class),
        VIDEO_PLAYING_TIME(Long.class),
        VIDEO_TEST_DURATION(Long.class),
        VIDEO_ERROR_REASON(String.class),
        VIDEO_PLATFORM(String.class),
        VIDEO_CONNECTION_TYPE(Integer.class),
        VIDEO_CURRENT_POSITION(Integer.class),
        VIDEO_PLAYER_TYPE(String.class),
        VIDEO_INITIAL_BUFFER_TIME(Double.class),
        VIDEO_STALLING_RATIO(Double.class),
        VIDEO_PLAY_DURATION(Double.class),
        VIDEO_RESOLUTION(Integer.class),
        VIDEO_CODE(Integer.class),
        VIDEO_CODE_PROFILE(Integer.class);

        /**
         * Reported as the column's type; getFieldValue returns values of this boxed type.
         */
        final Class valueType;

        VideoField(Class valueType) {
            this.valueType = valueType;
        }

        @Override
        public final String getColumnName() {
            return name();
        }

        @Override
        public final Class getColumnType() {
            return valueType;
        }

        @Override
        public final int getVersion() {
            // The same for every constant, so all video columns report one version.
            return 3000000;
        }
    }

    /**
     * newVersion comes before oldVersion here, and is passed on in that order with every constant.
     */
    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, VideoField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(VideoField.values(), config);
    }
}
