/*
 * Video test that plays through VideoPlayer with a new MediaPlayerHolder; VideoTest.start copies
 * its fixed provider and API name strings into the player, and it reports its own measurement
 * type.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.video.VideoPlayer;
import com.raltatia.datacollection.measurements.video.AbstractVideoPlayer;

public class MediaPlayerVideoTest extends VideoTest {

    @Override
    final AbstractVideoPlayer createTestSuite() {
        return new VideoPlayer(new VideoPlayer.MediaPlayerHolder());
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
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST;
    }
}
