/*
 * Turns ExoPlayer callbacks into measurement events on an ExoVideoPlayer. Buffering and ready
 * states open and close rebuffering spans. The first ready state also records the duration and
 * starts playback. Video size changes are passed on, and a player error marks the measurement
 * failed and releases the player. The remaining callbacks do nothing.
 */
package com.raltatia.datacollection.measurements.video;

import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public class ExoPlayerListener implements VideoRendererEventListener, Player.EventListener, MetadataOutput {
    private ExoVideoPlayer videoPlayer;
    private Player exoPlayer;
    /**
     * Guards the one-time start sequence, so later returns to the ready state, such as after a
     * rebuffer, only close the buffering span.
     */
    private boolean started = false;

    public ExoPlayerListener(ExoVideoPlayer videoPlayer, Player exoPlayer) {
        this.videoPlayer = videoPlayer;
        this.exoPlayer = exoPlayer;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        new StringBuilder("onLoadingChanged() called with: isLoading = [").append(isLoading).append("]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        new StringBuilder("onPlayerStateChanged() called with: playWhenReady = [").append(playWhenReady).append("], playbackState = [").append(playbackState).append("]");
        // playbackState uses the Player constants, where 2 is STATE_BUFFERING and 3 is
        // STATE_READY; idle and ended states go to default and are ignored.
        switch (playbackState) {
            case 2:
                this.videoPlayer.markBufferingStarted();
                break;
            case 3:
                // On the first ready state the order is duration, prepared, then
                // setPlayWhenReady(true) followed by the started and rendering marks; play() only
                // prepares the player, so playback is switched on here.
                if (!this.started) {
                    this.started = true;
                    this.videoPlayer.setVideoLength(this.exoPlayer.getDuration());
                    ExoVideoPlayer exoVideoPlayer = this.videoPlayer;
                    exoVideoPlayer.markPrepared();
                    try {
                        exoVideoPlayer.player.setPlayWhenReady(true);
                        exoVideoPlayer.markStarted();
                        exoVideoPlayer.markRenderingStarted();
                    } catch (IllegalStateException e) {
                        exoVideoPlayer.abort();
                    }
                }
                // Runs on every ready state, including the first, closing the span opened by the
                // preceding buffering state.
                this.videoPlayer.markBufferingEnded();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The error is marked before release(), which calls finishMeasurement(), so the finished
        // measurement carries the error state.
        this.videoPlayer.markError();
        this.videoPlayer.release();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        new StringBuilder("onPlaybackParametersChanged() called with: playbackParameters = [").append(playbackParameters).append("]");
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onMetadata(Metadata metadata) {
        new StringBuilder("onMetadata() called with: metadata = [").append(metadata).append("]");
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotation, float pixelRatio) {
        // Only width and height are recorded; rotation and pixel ratio are dropped.
        this.videoPlayer.setVideoSize(width, height);
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        new StringBuilder("onRenderedFirstFrame() called with: surface = [").append(surface).append("]");
        // Rendering is also marked started when playback is switched on in the first ready state.
        this.videoPlayer.markRenderingStarted();
    }

    @Override
    public void onDroppedFrames(int droppedFrames, long elapsedMs) {
    }
}
