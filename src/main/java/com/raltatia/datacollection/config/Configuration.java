/*
 * A read-only view of the four video buffer durations in milliseconds. Each getter parses its
 * value from the wrapped SdkConfig on every call, and ConfigHolder.apply builds this view from the
 * same config as RoutineSettings.
 */
package com.raltatia.datacollection.config;

/**
 * Buffering settings handed to the video player.
 */
public class Configuration {
    private final SdkConfig config;

    Configuration(SdkConfig config) {
        this.config = config;
    }

    public int getMinBufferMs() {
        return config.getInt("video_min_buffer_ms");
    }

    public int getMaxBufferMs() {
        return config.getInt("video_max_buffer_ms");
    }

    public int getBufferForPlaybackMs() {
        return config.getInt("video_buffer_for_playback_ms");
    }

    public int getBufferForPlaybackAfterRebufferMs() {
        return config.getInt("video_buffer_for_playback_after_rebuffer_ms");
    }
}
