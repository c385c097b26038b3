/*
 * Configures the retrying video test for YouTube playback through ExoPlayer by overriding
 * RetryingVideoTest's factory and label hooks. Requests go through a YoutubeVideoRequester built
 * from a path, and playback runs in a fresh ExoVideoPlayer. Results carry the YOUTUBE provider
 * label and the EXO-PLAYER-API label.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.MeasurementLauncher.MeasurementType;
import com.raltatia.datacollection.measurements.video.ExoVideoPlayer;
import com.raltatia.datacollection.measurements.video.VideoResourceFetcher;
import com.raltatia.datacollection.measurements.video.AbstractVideoPlayer;
import com.raltatia.datacollection.measurements.video.YoutubeVideoRequester;

class ExoPlayerYoutubeMeasurement extends RetryingVideoTest {

  public ExoPlayerYoutubeMeasurement() {
    // The %s slot takes a video id; the MediaPlayer variant passes the same template.
    super("https://www.youtube.com/get_video_info?video_id=%s");
  }

  @Override
  final VideoResourceFetcher createRequester(String path) {
    return new YoutubeVideoRequester(path);
  }

  @Override
  final AbstractVideoPlayer createTestSuite() {
    return new ExoVideoPlayer();
  }

  @Override
  final String getProviderName() {
    return "YOUTUBE";
  }

  @Override
  final String getPlayerApiName() {
    return "EXO-PLAYER-API";
  }

  @Override
  public final MeasurementType getMeasurementType() {
    return MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST;
  }
}
