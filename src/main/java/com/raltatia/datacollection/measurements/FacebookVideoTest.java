/*
 * Supplies the Facebook-specific pieces to RetryingVideoTest: a video URL template with one %s
 * slot, a VideoUrlResolver for each video name, a MediaPlayer-backed VideoPlayer, and the
 * provider, player API and measurement type labels it reports under.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.MeasurementLauncher.MeasurementType;
import com.raltatia.datacollection.measurements.video.VideoPlayer;
import com.raltatia.datacollection.measurements.video.VideoUrlResolver;
import com.raltatia.datacollection.measurements.video.AbstractVideoPlayer;
import com.raltatia.datacollection.measurements.video.VideoResourceFetcher;

public class FacebookVideoTest extends RetryingVideoTest {
    public FacebookVideoTest() {
        super("https://www.facebook.com/facebook/videos/%s");
    }

    @Override
    final AbstractVideoPlayer createTestSuite() {
        // Each call builds a new player around a new MediaPlayerHolder.
        return new VideoPlayer(new VideoPlayer.MediaPlayerHolder());
    }

    @Override
    final String getProviderName() {
        return "FACEBOOK";
    }

    @Override
    final String getPlayerApiName() {
        return "MEDIA-PLAYER-API";
    }

    @Override
    public final MeasurementType getMeasurementType() {
        return MeasurementType.CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST;
    }

    @Override
    final VideoResourceFetcher createRequester(final String videoName) {
        return new VideoUrlResolver(videoName);
    }
}
