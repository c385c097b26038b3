/*
 * Plays a video URL with ExoPlayer and feeds playback events into the measurement base class.
 * play() builds a player whose load control takes the four bufferingStrategy values, records those
 * values, attaches an ExoPlayerListener and a BufferMonitor thread, and prepares the media source,
 * on the main thread when a view is attached. Playback starts from the listener's first ready
 * state. stop(), interrupt() and abort() each stop the player, mark their outcome and call
 * release().
 */
package com.raltatia.datacollection.measurements.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.raltatia.datacollection.DataCollectionApp;

import java.io.Serializable;

public class ExoVideoPlayer extends AbstractVideoPlayer implements Serializable {
    SimpleExoPlayer player;
    private float volume = 0.0F;
    private SimpleExoPlayerView playerView;
    /**
     * Loop condition of the BufferMonitor thread; volatile so that release() clearing it is seen
     * there.
     */
    volatile boolean polling = true;

    @Override
    public final void setSurface(Object playerSurface) {
        // Other surface types are ignored, so playback runs without a view, muted, and is prepared
        // on the calling thread.
        if (playerSurface != null && playerSurface instanceof SimpleExoPlayerView) {
            this.playerView = (SimpleExoPlayerView) playerSurface;
        }
    }

    @Override
    public final void abort() {
        this.player.stop();
        markError();
        release();
    }

    @Override
    public final void stop() {
        this.player.stop();
        markStopped();
        release();
    }

    @Override
    public final void interrupt() {
        this.player.stop();
        markInterrupted();
        release();
    }

    @Override
    public final void play(String path) {
        // A null or empty URL ends the measurement at once with a reason, NO_CONNECTION when
        // offline and EMPTY_URL otherwise, and no player is created.
        if (TextUtils.isEmpty(path)) {
            if (!hasConnection()) {
                setErrorReason("NO_CONNECTION");
            } else {
                setErrorReason("EMPTY_URL");
            }
            release();
            return;
        }
        setVideoUrl(path);
        int[] bufferingStrategy = this.bufferingStrategy;
        ExoPlayerHolder exoPlayerHolder = new ExoPlayerHolder();
        Context context = DataCollectionApp.context;
        if (exoPlayerHolder.player == null) {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            // bufferingStrategy needs four millisecond values in the order min buffer, max buffer,
            // buffer for playback, and buffer for playback after rebuffer; -1 leaves the target
            // byte size to track selection, and true lets the time thresholds win over size.
            DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(true, 65536), bufferingStrategy[0], bufferingStrategy[1], bufferingStrategy[2], bufferingStrategy[3], -1, true);
            exoPlayerHolder.player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context), trackSelector, loadControl);
        }
        this.player = exoPlayerHolder.player;
        recordParameter("MIN_BUFFER_MS", bufferingStrategy[0]);
        recordParameter("MAX_BUFFER_MS", bufferingStrategy[1]);
        recordParameter("BUFFER_FOR_PLAYBACK_MS", bufferingStrategy[2]);
        recordParameter("BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS", bufferingStrategy[3]);
        // Audio is on only when a view is attached, so measurements without a view play muted.
        this.volume = hasPlayerView() ? 1.0F : 0.0F;
        this.player.setVolume(this.volume);
        if (hasPlayerView()) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    if (ExoVideoPlayer.this.playerView != null && ExoVideoPlayer.this.player != null) {
                        ExoVideoPlayer.this.playerView.setPlayer(ExoVideoPlayer.this.player);
                    }
                }
            });
        }
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(DataCollectionApp.context, Util.getUserAgent(DataCollectionApp.context, "exoPlayer"), new DefaultBandwidthMeter());
        ExtractorMediaSource.Factory videoSource = new ExtractorMediaSource.Factory(dataSourceFactory);
        videoSource.setExtractorsFactory(extractorsFactory);
        final MediaSource mediaSource = videoSource.createMediaSource(Uri.parse(path));
        // The listener is added before prepare(), so the first buffering and ready states reach
        // it.
        this.player.addListener(new ExoPlayerListener(this, this.player));
        (new Thread(new BufferMonitor(this, this.player))).start();
        if (hasPlayerView()) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    if (ExoVideoPlayer.this.player != null) {
                        ExoVideoPlayer.this.player.prepare(mediaSource);
                    }
                }
            });
        } else {
            this.player.prepare(mediaSource);
        }
    }

    private boolean hasPlayerView() {
        return this.playerView != null;
    }

    @Override
    public final long getVideoLength() {
        // -1 stands for unknown when the duration query throws IllegalStateException.
        long videoLength = -1L;
        try {
            videoLength = this.player.getDuration();
        } catch (IllegalStateException e) {
        }
        return videoLength;
    }

    @Override
    public final int getPlaybackPosition() {
        // Returns -1 once release() has cleared the player; the long millisecond position is cast
        // to int.
        return this.player != null ? (int) this.player.getCurrentPosition() : -1;
    }

    public final void release() {
        // polling is cleared first, so the BufferMonitor loop exits within about a second.
        this.polling = false;
        if (this.player != null) {
            this.player.release();
        }
        finishMeasurement();
        this.player = null;
        this.playerView = null;
        this.volume = 0.0F;
    }
}
