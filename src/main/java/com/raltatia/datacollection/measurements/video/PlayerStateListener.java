package com.raltatia.datacollection.measurements.video;

/**
 * Told of each step of a playback, and of its result at the end.
 */
public interface PlayerStateListener {
    void onGettingInformation();

    void onPreparing(String url);

    void onReady();

    void onStarted();

    void onBufferingStarted();

    void onBufferingStopped();

    void onSeekEnded();

    void onCurrentTime(int position);

    void onError();

    void onInterrupted();

    void onPlaybackFinished(PlaybackResult result);
}
