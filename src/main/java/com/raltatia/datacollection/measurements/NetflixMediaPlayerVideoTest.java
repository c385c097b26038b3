package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.video.MediaPlayerTestSuite;
import com.raltatia.datacollection.measurements.video.VideoTestSuite;

/**
 * Runs the media-player suite for the Netflix provider.
 */
public class NetflixMediaPlayerVideoTest extends VideoTest {

    @Override
    final VideoTestSuite createTestSuite() {
        return new MediaPlayerTestSuite(new MediaPlayerTestSuite.Builder());
    }

    @Override
    final String getProviderName() {
        // This text is stored with each result to name the content source.
        return "NETFLIX";
    }

    @Override
    final String getPlayerApiName() {
        return "MEDIA-PLAYER-API";
    }

    @Override
    public final MeasurementLauncher.MeasurementType getType() {
        return MeasurementLauncher.MeasurementType.CORE_X_NETFLIX_MEDIA_PLAYER_VIDEOTEST;
    }
}
