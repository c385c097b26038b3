/*
 * A plain holder filled field by field in finishMeasurement. startTime and endTime come from the
 * wall clock, and the durations are uptime differences in milliseconds, with -1 marking a step
 * that was never reached.
 */
package com.raltatia.datacollection.measurements.video;

/**
 * What the player measured in one playback, handed to its state listener when it finishes.
 */
public class PlaybackResult {
    String events;
    long startTime;
    long endTime;
    long videoLength;
    int videoWidth;
    int videoHeight;
    String resource;
    long seekTime;
    long totalSeekTime;
    int bufferingCount;
    long seekCount;
    long timeToFirstFrame;
    int bufferedPercentage;
    String requestedQuality;
    int minBufferMs;
    int maxBufferMs;
    int bufferForPlaybackMs;
    int bufferForPlaybackAfterRebufferMs;
    long preparingTime;
    long bufferingTime;
    long playingTime;
    long testDuration;
    String errorReason;
    String platform;
    int connectionType;
    int currentPosition;
    String playerType;
    VideoFullInfo fullInfo;
}
