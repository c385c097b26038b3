/*
 * Configures the retrying video test for YouTube playback through Android's MediaPlayer. It
 * matches the ExoPlayer variant except for the player it creates and its MEDIA-PLAYER-API label,
 * and it does not override the measurement type.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.video.VideoPlayer;
import com.raltatia.datacollection.measurements.video.VideoResourceFetcher;
import com.raltatia.datacollection.measurements.video.AbstractVideoPlayer;
import com.raltatia.datacollection.measurements.video.YoutubeVideoRequester;

public class MediaPlayerYoutubeMeasurement
    extends RetryingVideoTest {

  public MediaPlayerYoutubeMeasurement() {
    super("https://www.youtube.com/get_video_info?video_id=%s");
  }

  @Override
  final VideoResourceFetcher createRequester(String path) {
    return new YoutubeVideoRequester(path);
  }

  @Override
  final AbstractVideoPlayer createTestSuite() {
    // Each call wraps a new MediaPlayerHolder, so runs never share a holder.
    return new VideoPlayer(new VideoPlayer.MediaPlayerHolder());
  }

  @Override
  final String getProviderName() {
    return "YOUTUBE";
  }

  @Override
  final String getPlayerApiName() {
    return "MEDIA-PLAYER-API";
  }
}
