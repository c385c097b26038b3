package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.MeasurementLauncher.MeasurementType;
import com.raltatia.datacollection.measurements.video.PlayerTestSuite;
import com.raltatia.datacollection.measurements.video.SimpleVideoRequester;
import com.raltatia.datacollection.measurements.video.TestSuite;
import com.raltatia.datacollection.measurements.video.VideoRequester;

public class FacebookVideoTest extends RetryingVideoTest {
    public FacebookVideoTest() {
        // The placeholder is filled with the video name.
        super("https://www.facebook.com/facebook/videos/%s");
    }

    @Override
    final TestSuite createTestSuite() {
        return new PlayerTestSuite(new PlayerTestSuite.Builder());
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
    final VideoRequester createRequester(final String videoName) {
        return new SimpleVideoRequester(videoName);
    }
}
