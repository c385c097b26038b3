// Stand-in for ExoPlayer's SimpleExoPlayer: a plain player that renders nothing. It reads the clip of the
// source it is given, takes the clip's duration from its MP4 header, and goes through buffering, ready,
// playing and ended over that duration, telling its listeners on the thread that made it.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    static final int STATE_IDLE = 1;
    static final int STATE_BUFFERING = 2;
    static final int STATE_READY = 3;
    static final int STATE_ENDED = 4;
    static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final DefaultLoadControl loadControl;
    private final Handler eventHandler;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private Thread playback;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private boolean rebuffering;
    private long durationMs = TIME_UNSET;
    private long positionMs;
    private long bufferedMs;
    private long clockMs;
    private float volume = 1f;

    SimpleExoPlayer(DefaultLoadControl loadControl) {
        this.loadControl = loadControl;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.eventHandler = new Handler(looper);
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            tick();
            this.playWhenReady = playWhenReady;
            tellState();
        }
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Reads the clip on a thread of its own. */
    public synchronized void prepare(MediaSource mediaSource) {
        halt();
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        durationMs = TIME_UNSET;
        positionMs = 0;
        bufferedMs = 0;
        rebuffering = false;
        setState(STATE_BUFFERING);
        playback = new Thread(new Runnable() {
            @Override
            public void run() {
                play(source);
            }
        }, "stand-in player");
        playback.start();
    }

    public synchronized void release() {
        halt();
        listeners.clear();
        state = STATE_IDLE;
    }

    public synchronized void stop() {
        halt();
        if (state != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    @Override
    public synchronized long getDuration() {
        return durationMs;
    }

    @Override
    public synchronized long getCurrentPosition() {
        tick();
        return positionMs;
    }

    @Override
    public synchronized long getBufferedPosition() {
        return durationMs == TIME_UNSET ? 0 : bufferedMs;
    }

    @Override
    public synchronized int getBufferedPercentage() {
        if (durationMs == TIME_UNSET) {
            return 0;
        }
        return durationMs == 0 ? 100 : (int) Math.max(0, Math.min(100, bufferedMs * 100 / durationMs));
    }

    /** The playback thread: loads the clip, then lets the clock run to the clip's end. */
    private void play(ExtractorMediaSource source) {
        Thread self = Thread.currentThread();
        try {
            URLConnection connection = source.dataSourceFactory.open(source.uri);
            long total = connection.getContentLengthLong();
            ByteArrayOutputStream clip = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[16384];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    clip.write(chunk, 0, read);
                    if (!loaded(self, clip, total, false)) {
                        return;
                    }
                }
            }
            if (!loaded(self, clip, clip.size(), true)) {
                return;
            }
            while (advance(self)) {
                Thread.sleep(10);
            }
        } catch (IOException e) {
            fail(self, e);
        } catch (InterruptedException e) {
            // stopped or released
        }
    }

    /** Takes in what has been read so far; false once this playback has ended. */
    private synchronized boolean loaded(Thread self, ByteArrayOutputStream clip, long total, boolean complete) {
        if (playback != self) {
            return false;
        }
        if (durationMs == TIME_UNSET) {
            long duration = mp4DurationMs(clip.toByteArray());
            if (duration == TIME_UNSET) {
                if (complete) {
                    fail(self, new IOException("None of the available extractors could read the stream."));
                    return false;
                }
                return true;
            }
            durationMs = duration;
        }
        bufferedMs = complete || total <= 0 ? durationMs : Math.min(durationMs, durationMs * clip.size() / total);
        return advance(self);
    }

    /** Moves the clock and the state on; false once this playback has ended. */
    private synchronized boolean advance(Thread self) {
        if (playback != self) {
            return false;
        }
        tick();
        if (state == STATE_BUFFERING) {
            long needed = rebuffering ? loadControl.bufferForPlaybackAfterRebufferMs : loadControl.bufferForPlaybackMs;
            if (bufferedMs >= durationMs || bufferedMs - positionMs >= needed) {
                rebuffering = false;
                setState(STATE_READY);
            }
        } else if (state == STATE_READY) {
            if (positionMs >= durationMs) {
                setState(STATE_ENDED);
                playback = null;
                return false;
            }
            if (positionMs >= bufferedMs) {
                rebuffering = true;
                setState(STATE_BUFFERING);
            }
        }
        return true;
    }

    /** The position runs with the clock while ready and playing, up to what is buffered. */
    private void tick() {
        long now = SystemClock.elapsedRealtime();
        if (state == STATE_READY && playWhenReady && durationMs != TIME_UNSET) {
            positionMs = Math.min(Math.min(durationMs, bufferedMs), positionMs + (now - clockMs));
        }
        clockMs = now;
    }

    private synchronized void fail(Thread self, Exception cause) {
        if (playback != self) {
            return;
        }
        playback = null;
        state = STATE_IDLE;
        final ExoPlaybackException error = new ExoPlaybackException(cause);
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    private void halt() {
        if (playback != null) {
            playback.interrupt();
            playback = null;
        }
    }

    private void setState(int state) {
        this.state = state;
        tellState();
    }

    private void tellState() {
        final boolean playWhenReady = this.playWhenReady;
        final int state = this.state;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }

    /** The duration in the MP4 movie header (moov/mvhd), or TIME_UNSET while that header is not read yet. */
    static long mp4DurationMs(byte[] data) {
        int offset = 0;
        while (offset + 8 <= data.length) {
            long size = readUnsigned(data, offset, 4);
            String type = new String(data, offset + 4, 4, StandardCharsets.US_ASCII);
            int header = 8;
            if (size == 1) {
                if (offset + 16 > data.length) {
                    return TIME_UNSET;
                }
                size = readUnsigned(data, offset + 8, 8);
                header = 16;
            } else if (size == 0) {
                size = data.length - offset;
            }
            if (size < header) {
                return TIME_UNSET;
            }
            if (type.equals("moov")) {
                if (offset + size > data.length) {
                    return TIME_UNSET;
                }
                return mvhdDurationMs(data, offset + header, (int) (offset + size));
            }
            if (offset + size > Integer.MAX_VALUE) {
                return TIME_UNSET;
            }
            offset += (int) size;
        }
        return TIME_UNSET;
    }

    private static long mvhdDurationMs(byte[] data, int offset, int end) {
        while (offset + 8 <= end) {
            long size = readUnsigned(data, offset, 4);
            String type = new String(data, offset + 4, 4, StandardCharsets.US_ASCII);
            if (size < 8 || offset + size > end) {
                return TIME_UNSET;
            }
            if (type.equals("mvhd")) {
                int version = data[offset + 8];
                int at = offset + 12 + (version == 1 ? 16 : 8);
                if (at + (version == 1 ? 12 : 8) > offset + size) {
                    return TIME_UNSET;
                }
                long timescale = readUnsigned(data, at, 4);
                long duration = readUnsigned(data, at + 4, version == 1 ? 8 : 4);
                return timescale == 0 ? TIME_UNSET : duration * 1000 / timescale;
            }
            offset += (int) size;
        }
        return TIME_UNSET;
    }

    private static long readUnsigned(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }
}
