package com.raltatia.datacollection.measurements.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.exoplayer2.ae;
import com.google.android.exoplayer2.c.c_2;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.i.x;
import com.raltatia.datacollection.DataCollectionApp;

import java.io.Serializable;

/**
 * ExoPlayer-backed player; release() ends the buffer monitor, finishes the measurement and drops
 * the player and view.
 */
public class ExoVideoPlayer extends AbstractVideoPlayer implements Serializable {
    ae player;
    private float volume = 0.0F;
    private com.google.android.exoplayer2.ui.b_2 playerView;
    /**
     * Loop condition of the BufferMonitor thread; only release() sets it false.
     */
    volatile boolean polling = true;

    @Override
    public final void setSurface(Object playerSurface) {
        // Only a view of the expected type is kept; any other object leaves the previous view in
        // place.
        if (playerSurface != null && playerSurface instanceof com.google.android.exoplayer2.ui.b_2) {
            this.playerView = (com.google.android.exoplayer2.ui.b_2) playerSurface;
        }
    }

    @Override
    public final void abort() {
        // abort, stop and interrupt share one order: call on the player, mark the outcome, then
        // release(), which finishes the measurement.
        this.player.i();
        markError();
        release();
    }

    @Override
    public final void stop() {
        this.player.i();
        markStopped();
        release();
    }

    @Override
    public final void interrupt() {
        this.player.i();
        markInterrupted();
        release();
    }

    @Override
    public final void play(String path) {
        // With no path, the reason depends on connectivity and the measurement finishes without
        // creating a player.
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
        // Needs at least four entries, in the order recorded below: min buffer, max buffer, buffer
        // for playback, buffer after rebuffer.
        int[] bufferingStrategy = this.bufferingStrategy;
        ExoPlayerHolder exoPlayerHolder = new ExoPlayerHolder();
        Context context = DataCollectionApp.context;
        // The holder is always new, so this branch always builds a new player.
        if (exoPlayerHolder.player == null) {
            com.google.android.exoplayer2.h.k bandwidthMeter = new com.google.android.exoplayer2.h.k();
            com.google.android.exoplayer2.g.a_2.a_3 trackSelectionFactory = new com.google.android.exoplayer2.g.a_2.a_3(bandwidthMeter);
            com.google.android.exoplayer2.g.c trackSelector = new com.google.android.exoplayer2.g.c(trackSelectionFactory);
            e_2 loadControl = new e_2(new com.google.android.exoplayer2.h.j(true, 65536), bufferingStrategy[0], bufferingStrategy[1], bufferingStrategy[2], bufferingStrategy[3], -1, true);
            exoPlayerHolder.player = com.google.android.exoplayer2.j.a(new g_2(context), trackSelector, loadControl);
        }
        this.player = exoPlayerHolder.player;
        recordParameter("MIN_BUFFER_MS", bufferingStrategy[0]);
        recordParameter("MAX_BUFFER_MS", bufferingStrategy[1]);
        recordParameter("BUFFER_FOR_PLAYBACK_MS", bufferingStrategy[2]);
        recordParameter("BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS", bufferingStrategy[3]);
        // Audible only when a view is shown; without a view playback is muted.
        this.volume = hasPlayerView() ? 1.0F : 0.0F;
        this.player.a(this.volume);
        // Views must be touched on the main thread, so attaching the player is posted there.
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
        c_2 extractorsFactory = new c_2();
        com.google.android.exoplayer2.h.m dataSourceFactory = new com.google.android.exoplayer2.h.m(DataCollectionApp.context, x.a(DataCollectionApp.context, "exoPlayer"), new com.google.android.exoplayer2.h.k());
        com.google.android.exoplayer2.e.d.a_2 videoSource = new com.google.android.exoplayer2.e.d.a_2(dataSourceFactory);
        videoSource.a(extractorsFactory);
        final com.google.android.exoplayer2.e.f mediaSource = videoSource.a(Uri.parse(path));
        // Each play() call adds a listener and starts a new monitor thread that runs until
        // release().
        this.player.a(new ExoPlayerListener(this, this.player));
        (new Thread(new BufferMonitor(this, this.player))).start();
        // With a view, preparing is also posted to the main looper, so it runs after setPlayer.
        if (hasPlayerView()) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    if (ExoVideoPlayer.this.player != null) {
                        ExoVideoPlayer.this.player.a(mediaSource);
                    }
                }
            });
        } else {
            this.player.a(mediaSource);
        }
    }

    private boolean hasPlayerView() {
        return this.playerView != null;
    }

    @Override
    public final long getVideoLength() {
        // -1 when the player throws IllegalStateException.
        long videoLength = -1L;
        try {
            videoLength = this.player.m();
        } catch (IllegalStateException e) {
        }
        return videoLength;
    }

    @Override
    public final int getPlaybackPosition() {
        // -1 when no player is set, for example after release().
        return this.player != null ? (int) this.player.n() : -1;
    }

    /**
     * The player may be null here if play() returned early; polling is cleared first so the
     * monitor loop ends.
     */
    public final void release() {
        this.polling = false;
        if (this.player != null) {
            this.player.h();
        }
        finishMeasurement();
        this.player = null;
        this.playerView = null;
        this.volume = 0.0F;
    }
}
