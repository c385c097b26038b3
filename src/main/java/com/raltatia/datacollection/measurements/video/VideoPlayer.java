/*
 * Video player variant on Android's MediaPlayer, registered as its own listener for every
 * MediaPlayer callback. play sets the display and volume, wires the listeners and prepares
 * asynchronously. onPrepared records the length, marks prepared and starts playback once, and info
 * codes drive the rendering and buffering marks. Abort, interrupt, stop, an error, an empty URL
 * and natural completion all end in onCompletion. It resets and releases the MediaPlayer, finishes
 * the measurement and installs a fresh MediaPlayerHolder with default state, so the object can
 * play again.
 */
package com.raltatia.datacollection.measurements.video;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.Serializable;

public class VideoPlayer extends AbstractVideoPlayer implements MediaPlayerListener, Serializable {
    private MediaPlayerHolder mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private float volume = 1.0F;
    /**
     * Guards onPrepared so a repeated prepared callback does not restart playback; onCompletion
     * clears it.
     */
    private boolean prepared = false;

    public VideoPlayer(MediaPlayerHolder mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public final void setSurface(Object playerSurface) {
        if (playerSurface != null && playerSurface instanceof SurfaceHolder) {
            this.surfaceHolder = (SurfaceHolder) playerSurface;
        }
    }

    @Override
    public final void abort() {
        if (this.surfaceHolder != null) {
            this.surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        }
        // The end mark is set before onCompletion, which finishes the measurement.
        markError();
        onCompletion(this.mediaPlayer);
    }

    @Override
    public final void interrupt() {
        if (this.surfaceHolder != null) {
            this.surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        }
        markInterrupted();
        onCompletion(this.mediaPlayer);
    }

    @Override
    public final void stop() {
        if (this.surfaceHolder != null) {
            this.surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        }
        markStopped();
        onCompletion(this.mediaPlayer);
    }

    @Override
    public final void play(String path) {
        // An empty or null URL ends the run at once, with NO_CONNECTION when offline and EMPTY_URL
        // otherwise.
        if (TextUtils.isEmpty(path)) {
            if (!hasConnection()) {
                setErrorReason("NO_CONNECTION");
            } else {
                setErrorReason("EMPTY_URL");
            }
            onCompletion(this.mediaPlayer);
            return;
        }
        setVideoUrl(path);
        try {
            // Video is shown and sound is on only with a surface; without one the player runs
            // muted.
            if (this.surfaceHolder != null) {
                this.mediaPlayer.setDisplay(this.surfaceHolder);
                this.volume = 1.0F;
            } else {
                this.volume = 0.0F;
            }
            this.mediaPlayer.setVolume(this.volume, this.volume);
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnBufferingUpdateListener(this);
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setOnInfoListener(this);
            this.mediaPlayer.setOnSeekCompleteListener(this);
            this.mediaPlayer.setOnVideoSizeChangedListener(this);
            this.mediaPlayer.setAudioStreamType(3);
            this.mediaPlayer.setDataSource(path);
            // Preparation is asynchronous; playback starts later in onPrepared, not here.
            this.mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException | SecurityException e) {
            // Any setup failure, such as a bad URL or the wrong player state, aborts the run,
            // which marks an error and completes it.
            abort();
        }
    }

    @Override
    public final long getVideoLength() {
        long videoLength = -1L;
        try {
            // Returns -1 if the player is in a state where getDuration throws.
            videoLength = this.mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
        }
        return videoLength;
    }

    @Override
    public final int getPlaybackPosition() {
        int elapsedDuration = -1;
        try {
            // Returns -1 if the player is in a state where getCurrentPosition throws.
            elapsedDuration = this.mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
        }
        return elapsedDuration;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        setBufferedPercentage(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // reset and release are each tried on their own, so an IllegalStateException from one does
        // not skip the other or the cleanup below.
        try {
            this.mediaPlayer.reset();
        } catch (IllegalStateException e) {
        }
        try {
            this.mediaPlayer.release();
        } catch (IllegalStateException e) {
        }
        finishMeasurement();
        // A released MediaPlayer cannot be reused, so a new holder replaces it; this is what lets
        // play run again.
        this.mediaPlayer = new MediaPlayerHolder();
        this.surfaceHolder = null;
        this.volume = 1.0F;
        this.prepared = false;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        (new Object[1])[0] = "onError() called with: mediaPlayer = [" + mediaPlayer + "], what = [" + what + "], extra = [" + extra + "]";
        // An error marks the run and completes it at once.
        markError();
        onCompletion(this.mediaPlayer);
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Code 3 marks the rendering start, 701 the start of buffering and 702 its end. Returning
        // true reports these as handled; any other code returns false.
        switch (what) {
            case 3:
                markRenderingStarted();
                return true;
            case 701:
                markBufferingStarted();
                return true;
            case 702:
                markBufferingEnded();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Only the first prepared callback acts; the length is read before playback starts.
        if (!this.prepared) {
            this.prepared = true;
            setVideoLength(getVideoLength());
            markPrepared();
            try {
                this.mediaPlayer.start();
                markStarted();
                markRenderingStarted();
            } catch (IllegalStateException e) {
                // If start throws, the run is aborted instead of being marked started.
                abort();
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Acts only while seeking is non-null and true, so a seek that is not flagged is ignored.
        if (this.seeking != null && this.seeking) {
            this.seekCount += 1L;
            // seekTime holds the seek's start uptime until here and becomes that seek's length.
            // For example, a start of 10000 and a current uptime of 10350 give 350, which is added
            // to totalSeekTime.
            this.seekTime = SystemClock.uptimeMillis() - this.seekTime;
            this.totalSeekTime += this.seekTime;
            markSeekCompleted();
            this.stateListener.onSeekEnded();
            recordEvent("VIDEO_SEEK_END", (EventRecord.KeyValue[]) null);
            // Clearing the flag makes a repeated seek-complete callback do nothing.
            this.seeking = Boolean.valueOf(false);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        setVideoSize(width, height);
    }

    /**
     * Serializable MediaPlayer subclass with no members of its own; VideoPlayer holds one and
     * creates a new one after each run.
     */
    public static class MediaPlayerHolder extends MediaPlayer implements Serializable {
    }
}
