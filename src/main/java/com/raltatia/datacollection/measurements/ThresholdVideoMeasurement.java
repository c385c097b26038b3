/*
 * Video measurement that stops the player once reported progress passes a configured threshold,
 * acting as the player's progress callback.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.config.ConfigHolder;
import com.raltatia.datacollection.measurements.video.AbstractVideoPlayer;

public class ThresholdVideoMeasurement extends VideoMeasurement
    implements AbstractVideoPlayer.ProgressListener {
  public int threshold;
  private boolean thresholdReached = false;

  @Override
  public void start(MeasurementTask task) {
    super.start(task);
    // The threshold is re-read and the stop flag reset only when running is false after
    // super.start.
    if (!running) {
      threshold = ConfigHolder.getInstance().config.getVideoThreshold();
      dataTask.threshold = threshold;
      thresholdReached = false;
    }
  }

  @Override
  public final void onProgress(int progress) {
    // Stops once per start: with threshold 50, progress 50 is ignored and 51 calls stopTest, and
    // later calls do nothing.
    if (progress > 0 && progress > threshold && !thresholdReached) {
      thresholdReached = true;
      dataTask.stopTest();
    }
  }
}
