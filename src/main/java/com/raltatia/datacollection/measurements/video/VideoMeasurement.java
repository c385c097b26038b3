/*
 * Connects a video player to the measurement framework. start gives the player this object as its
 * state listener, the request's config and surface, and a four-value buffering strategy. When the
 * player reports that playback finished, the fields of the PlaybackResult, plus the summary
 * figures when present, are copied into the VideoMetrics that getResult returns, and every
 * registered callback is told the run is complete. onCurrentTime writes the progress into the
 * shared CURRENT_TIME enum value, and the other state callbacks store no state.
 */
package com.raltatia.datacollection.measurements.video;

import com.raltatia.datacollection.config.ConfigHolder;
import com.raltatia.datacollection.config.Configuration;
import com.raltatia.datacollection.config.MeasurementConfig;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.measurements.MeasurementCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoMeasurement implements Measurer, PlayerStateListener {
    /**
     * A copy-on-write list, so callbacks can be added or removed while onPlaybackFinished iterates
     * it without a ConcurrentModificationException.
     */
    public final List<MeasurementCallback> listeners = new CopyOnWriteArrayList<>();
    private final AbstractVideoPlayer player;
    private final MeasurementConfig config;
    /**
     * Created once per measurement and filled in onPreparing and onPlaybackFinished. getResult
     * returns this same instance, so most fields keep their defaults until playback finishes.
     */
    private final VideoMetrics metrics;

    public VideoMeasurement(AbstractVideoPlayer player, MeasurementConfig config) {
        this.player = player;
        this.config = config;
        this.metrics = new VideoMetrics();
    }

    @Override
    public final Measurement getResult() {
        return this.metrics;
    }

    @Override
    public void start(MeasurementTask measurementTask) {
        // Registers this object to receive the player's state callbacks, including
        // onPlaybackFinished.
        this.player.stateListener = this;
        // The task must be a MeasurementRequest; any other type throws ClassCastException here.
        MeasurementRequest measurementRequest = (MeasurementRequest) measurementTask;
        // The request's extra object becomes the surface; each player keeps it only if it is the
        // type that player accepts.
        Object surface = measurementRequest.extra;
        MeasurementConfig playerConfig = measurementRequest.config;
        this.player.playerConfig = playerConfig;
        this.player.setSurface(surface);
        AbstractVideoPlayer targetPlayer = this.player;
        int[] bufferingStrategy = measurementRequest.extraInts;
        // Fall back to the configured buffering values unless exactly four are supplied
        if (!(bufferingStrategy != null && bufferingStrategy.length == 4)) {
            // For example, a null or three-element extraInts is replaced by the configured min,
            // max, playback and after-rebuffer values, in the order ExoVideoPlayer indexes them, 0
            // to 3.
            Configuration configuration = ConfigHolder.getInstance().configuration;
            bufferingStrategy = new int[]{configuration.getMinBufferMs(), configuration.getMaxBufferMs(), configuration.getBufferForPlaybackMs(), configuration.getBufferForPlaybackAfterRebufferMs()};
        }
        // ExoVideoPlayer.play reads this array, so start must run before play.
        targetPlayer.bufferingStrategy = bufferingStrategy;
    }

    @Override
    public final int getType() {
        // Fixed integer type code for this measurement kind.
        return 2500;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return null;
    }

    @Override
    public final void onPreparing(String str) {
        // The URL given while preparing is stored as the metrics url; onPlaybackFinished leaves it
        // as is.
        this.metrics.url = str;
        PlaybackState state = PlaybackState.PLAYER_PREPARING;
    }

    @Override
    public final void onReady() {
        PlaybackState state = PlaybackState.PLAYER_READY;
    }

    @Override
    public final void onPlaybackFinished(PlaybackResult result) {
        // Every value is taken from the result as is, with nothing computed here. A second call
        // overwrites the first.
        this.metrics.events = result.events;
        this.metrics.startTime = result.startTime;
        this.metrics.endTime = result.endTime;
        this.metrics.videoLength = result.videoLength;
        this.metrics.videoWidth = result.videoWidth;
        this.metrics.videoHeight = result.videoHeight;
        this.metrics.resource = result.resource;
        this.metrics.seekTime = result.seekTime;
        this.metrics.totalSeekTime = result.totalSeekTime;
        this.metrics.bufferingCount = result.bufferingCount;
        this.metrics.seekCount = result.seekCount;
        this.metrics.timeToFirstFrame = result.timeToFirstFrame;
        this.metrics.bufferedPercentage = result.bufferedPercentage;
        this.metrics.requestedQuality = result.requestedQuality;
        this.metrics.minBufferMs = result.minBufferMs;
        this.metrics.maxBufferMs = result.maxBufferMs;
        this.metrics.bufferForPlaybackMs = result.bufferForPlaybackMs;
        this.metrics.bufferForPlaybackAfterRebufferMs = result.bufferForPlaybackAfterRebufferMs;
        this.metrics.preparingTime = result.preparingTime;
        this.metrics.bufferingTime = result.bufferingTime;
        this.metrics.playingTime = result.playingTime;
        this.metrics.testDuration = result.testDuration;
        this.metrics.errorReason = result.errorReason;
        // The summary figures are optional: when fullInfo is null, these six fields keep their
        // earlier values.
        VideoFullInfo videoFullInfo = result.fullInfo;
        if (videoFullInfo != null) {
            this.metrics.initialBufferTime = videoFullInfo.initialBufferTime;
            this.metrics.stallingRatio = videoFullInfo.stallingRatio;
            this.metrics.videoPlayDuration = videoFullInfo.videoPlayDuration;
            this.metrics.videoResolution = videoFullInfo.videoResolution;
            this.metrics.videoCode = videoFullInfo.videoCode;
            this.metrics.videoCodeProfile = videoFullInfo.videoCodeProfile;
        }
        this.metrics.platform = result.platform;
        this.metrics.connectionType = result.connectionType;
        this.metrics.currentPosition = result.currentPosition;
        this.metrics.playerType = result.playerType;
        PlaybackState state = PlaybackState.FINISHED;
        // Callbacks run on the calling thread after all the metrics are copied, so each one can
        // read a complete result.
        for (MeasurementCallback listener : this.listeners) {
            listener.onComplete();
        }
    }

    @Override
    public final void onStarted() {
        PlaybackState state = PlaybackState.STARTED;
    }

    @Override
    public final void onBufferingStarted() {
        PlaybackState state = PlaybackState.START_BUFFERING;
    }

    @Override
    public final void onBufferingStopped() {
        PlaybackState state = PlaybackState.STOP_BUFFERING;
    }

    @Override
    public final void onSeekEnded() {
        PlaybackState state = PlaybackState.SEEK_END;
    }

    @Override
    public final void onError() {
        PlaybackState state = PlaybackState.ERROR;
    }

    @Override
    public final void onInterrupted() {
        PlaybackState state = PlaybackState.INTENTIONAL_INTERRUPTED;
    }

    @Override
    public final void onCurrentTime(int progress) {
        // CURRENT_TIME is a single enum constant, so this value is shared by every
        // VideoMeasurement in the process and holds only the latest progress.
        ProgressMetric.CURRENT_TIME.value = progress;
        ProgressMetric metric = ProgressMetric.CURRENT_TIME;
    }

    @Override
    public final void onGettingInformation() {
        PlaybackState state = PlaybackState.GETTING_INFORMATION;
    }

    /**
     * Playback phases; each state callback above picks the matching constant.
     */
    public enum PlaybackState {
        GETTING_INFORMATION,
        PLAYER_PREPARING,
        PLAYER_READY,
        FINISHED,
        STARTED,
        PAUSED,
        STOPPED,
        START_BUFFERING,
        STOP_BUFFERING, SEEK_START, SEEK_END, ERROR, INTENTIONAL_INTERRUPTED, UNKNOWN, CUSTOM;
    }

    /**
     * Single-constant enum whose mutable value holds the last reported progress, starting at -1.
     */
    public enum ProgressMetric {
        CURRENT_TIME;

        Integer value = -1;

    }
}
