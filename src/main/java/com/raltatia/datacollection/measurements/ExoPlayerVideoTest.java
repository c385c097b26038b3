/*
 * Video test that plays through ExoVideoPlayer; VideoTest.start copies its fixed provider and API
 * name strings into the player, and the test reports its own measurement type.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.video.ExoVideoPlayer;
import com.raltatia.datacollection.measurements.video.AbstractVideoPlayer;

class ExoPlayerVideoTest extends VideoTest {
    @Override
    final AbstractVideoPlayer createTestSuite() {
        return new ExoVideoPlayer();
    }

    @Override
    final String getProviderName() {
        return "EXAMPLECORP";
    }

    @Override
    final String getPlayerApiName() {
        return "EXO-PLAYER-API";
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST;
    }
}
