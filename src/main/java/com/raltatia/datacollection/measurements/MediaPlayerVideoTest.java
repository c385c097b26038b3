package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.video.MediaPlayerTestSuite;
import com.raltatia.datacollection.measurements.video.VideoTestSuite;

/**
 * Runs the same suite as the Netflix test but under the EXAMPLECORP provider name.
 */
public class MediaPlayerVideoTest extends VideoTest {

    @Override
    final VideoTestSuite createTestSuite() {
        return new MediaPlayerTestSuite(new MediaPlayerTestSuite.Builder());
    }

    @Override
    final String getProviderName() {
        return "EXAMPLECORP";
    }

    @Override
    final String getPlayerApiName() {
        return "MEDIA-PLAYER-API";
    }

    @Override
    public final MeasurementLauncher.MeasurementType getType() {
        return MeasurementLauncher.MeasurementType.CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST;
    }
}
