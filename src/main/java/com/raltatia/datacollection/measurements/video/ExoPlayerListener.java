/*
 * Receives callbacks from the player and turns them into lifecycle marks on the owning
 * ExoVideoPlayer. Playback state 2 marks the start of buffering. The first arrival of state 3
 * records the length, marks the player prepared and starts it, and every arrival of state 3 marks
 * buffering ended. Errors mark the run failed and release the player, while the size and
 * first-frame callbacks forward width/height and the rendering start. The remaining callbacks have
 * no effect on the player.
 */
package com.raltatia.datacollection.measurements.video;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.x;

public class ExoPlayerListener implements com.google.android.exoplayer2.video.f, x.b_2, com.google.android.exoplayer2.metadata.e {
    private ExoVideoPlayer videoPlayer;
    private x exoPlayer;
    /**
     * Guards the one-time start in the state-3 branch, so later ready notifications after
     * rebuffering do not restart playback or reset the length.
     */
    private boolean started = false;

    public ExoPlayerListener(ExoVideoPlayer videoPlayer, x exoPlayer) {
        this.videoPlayer = videoPlayer;
        this.exoPlayer = exoPlayer;
    }

    @Override
    public void a(af timeline, Object manifest, int reason) {
    }

    @Override
    public void a(com.google.android.exoplayer2.e.n trackGroups, com.google.android.exoplayer2.g.g trackSelections) {
    }

    @Override
    public void a(boolean isLoading) {
        new StringBuilder("onLoadingChanged() called with: isLoading = [").append(isLoading).append("]");
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        new StringBuilder("onPlayerStateChanged() called with: playWhenReady = [").append(playWhenReady).append("], playbackState = [").append(playbackState).append("]");
        // Only states 2 and 3 are acted on; every other state is ignored.
        switch (playbackState) {
            case 2:
                this.videoPlayer.markBufferingStarted();
                break;
            case 3:
                // Runs once per listener: the length is read, prepared is marked and playback
                // begins only on the first ready state.
                if (!this.started) {
                    this.started = true;
                    this.videoPlayer.setVideoLength(this.exoPlayer.m());
                    ExoVideoPlayer exoVideoPlayer = this.videoPlayer;
                    exoVideoPlayer.markPrepared();
                    try {
                        // If starting throws IllegalStateException, the started and rendering
                        // marks are skipped and abort() runs, which marks an error and releases
                        // the player.
                        exoVideoPlayer.player.a(true);
                        exoVideoPlayer.markStarted();
                        exoVideoPlayer.markRenderingStarted();
                    } catch (IllegalStateException e) {
                        exoVideoPlayer.abort();
                    }
                }
                // Runs on every state-3 arrival, including the first, so each buffering period
                // opened by state 2 is closed when the player is ready again.
                this.videoPlayer.markBufferingEnded();
                break;
            default:
                break;
        }
    }

    @Override
    public void a(int repeatMode) {
    }

    @Override
    public void b(boolean shuffleModeEnabled) {
    }

    @Override
    public void a(h_2 error) {
        // The error is marked before release, so it is already set when release finishes the
        // measurement.
        this.videoPlayer.markError();
        this.videoPlayer.release();
    }

    @Override
    public void b(int reason) {
    }

    @Override
    public void a(com.google.android.exoplayer2.v playbackParameters) {
        new StringBuilder("onPlaybackParametersChanged() called with: playbackParameters = [").append(playbackParameters).append("]");
    }

    @Override
    public void a() {
    }

    @Override
    public void a(Metadata metadata) {
        new StringBuilder("onMetadata() called with: metadata = [").append(metadata).append("]");
    }

    @Override
    public void a(com.google.android.exoplayer2.b.d counters) {
    }

    @Override
    public void b(com.google.android.exoplayer2.b.d counters) {
    }

    @Override
    public void a(Format format) {
    }

    @Override
    public void a(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void a(int width, int height, int unappliedRotation, float pixelRatio) {
        // Forwards only width and height; rotation and pixel ratio are dropped.
        this.videoPlayer.setVideoSize(width, height);
    }

    @Override
    public void a(Surface surface) {
        new StringBuilder("onRenderedFirstFrame() called with: surface = [").append(surface).append("]");
        // The state-3 branch also marks the rendering start, so this mark can be set twice in one
        // run.
        this.videoPlayer.markRenderingStarted();
    }

    @Override
    public void a(int droppedFrames, long elapsedMs) {
    }
}
