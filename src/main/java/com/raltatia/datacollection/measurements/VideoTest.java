/*
 * Base of the video tests: the constructor asks the subclass for its player, and start sends the
 * task through ThresholdVideoMeasurement before preparing playback once. On the first start it
 * copies the subclass's provider and API names into the player, takes url and name from the task's
 * config when the task is a MeasurementRequest, and calls prepare, which RetryingVideoTest
 * overrides to resolve the URL first.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.config.MeasurementConfig;
import com.raltatia.datacollection.measurements.video.AbstractVideoPlayer;

public abstract class VideoTest extends ThresholdVideoMeasurement {

    public VideoTest() {
        super();
        // The abstract method runs before any subclass constructor body, so an implementation must
        // not rely on its own instance fields.
        dataTask = createTestSuite();
    }

    abstract AbstractVideoPlayer createTestSuite();

    abstract String getProviderName();

    abstract String getPlayerApiName();

    @Override
    public void start(final MeasurementTask taskInfo) {
        super.start(taskInfo);
        // The running flag makes later start calls skip preparation after the first.
        if (!running) {
            running = true;

            dataTask.providerName = getProviderName();
            dataTask.playerApiName = getPlayerApiName();

            // Only a MeasurementRequest carries a config; any other task, or a null config, yields
            // an empty url and name.
            final MeasurementConfig config = taskInfo instanceof MeasurementRequest ? ((MeasurementRequest) taskInfo).config : null;
            String url = config == null ? "" : config.url;
            String name = config == null ? "" : config.name;
            prepare(url, name);
        }
    }

    public void prepare(String url, String name) {
        // The owner link is set after the URL, and both are set on every call, including the
        // empty-URL call after failed retries.
        dataTask.setUrl(url);
        dataTask.owner = this;
    }
}
