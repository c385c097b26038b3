/*
 * Uses the same VideoPlayer and MediaPlayerHolder setup and API name as MediaPlayerVideoTest, but
 * a different provider string and its own measurement type, so its results are kept apart.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.video.VideoPlayer;
import com.raltatia.datacollection.measurements.video.AbstractVideoPlayer;

public class NetflixMediaPlayerVideoTest extends VideoTest {

    @Override
    final AbstractVideoPlayer createTestSuite() {
        return new VideoPlayer(new VideoPlayer.MediaPlayerHolder());
    }

    @Override
    final String getProviderName() {
        return "NETFLIX";
    }

    @Override
    final String getPlayerApiName() {
        return "MEDIA-PLAYER-API";
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.CORE_X_NETFLIX_MEDIA_PLAYER_VIDEOTEST;
    }
}
