/*
 * Measures one video playback. setUrl resets the per-run state, records a preparing event and
 * calls the subclass's play. The subclass then reports each player step through the protected mark
 * and set methods, which stamp SystemClock uptime, append EventRecords and tell the state
 * listener. After markStarted, a timer reads the playback position every second for the listener
 * and the owner. finishMeasurement runs once per run: it closes any open buffering span, turns the
 * uptime stamps into durations and ratios in a PlaybackResult with a VideoFullInfo, and hands it
 * to the listener. setUrl must come first, because events and buffering spans are dropped while
 * their lists are null.
 */
package com.raltatia.datacollection.measurements.video;

import android.os.SystemClock;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.config.MeasurementConfig;
import com.raltatia.datacollection.storage.NetworkState;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A video test player: plays the test's URL and times each step of the playback (preparing, first
 * frame, buffering, seeks), then hands the result to its state listener. While playing it reports
 * the played seconds to its owner, which may stop the test.
 */
public abstract class AbstractVideoPlayer implements Serializable {

    /**
     * Told of the seconds played, about once a second.
     */
    public interface ProgressListener {
        /**
         * The progress is whole seconds, taken as position / 1000, so a position of 2500 ms is
         * reported as 2.
         */
        void onProgress(int progress);
    }

    /**
     * Transient, like owner and the event lists, so after deserialization it is null and every
     * listener call is skipped.
     */
    public transient PlayerStateListener stateListener;
    public MeasurementConfig playerConfig;
    public int[] bufferingStrategy;
    public String providerName;
    public String playerApiName;
    public transient ProgressListener owner;
    public int threshold;

    /**
     * Seek state kept by subclasses; setUrl resets it, and finishMeasurement copies seekTime,
     * seekCount and totalSeekTime into the result unchanged.
     */
    protected Boolean seeking;
    protected long seekTime;
    protected long seekCount;
    protected long totalSeekTime;

    /**
     * Filled by recordEvent from setUrl onward; setUrl replaces both lists, so a run never sees an
     * earlier run's entries.
     */
    private transient List<EventRecord> events;
    private transient List<TimedEvent> bufferings;
    private transient Timer progressTimer;
    /**
     * Base of every duration in the result; startWallTime is kept only for result.startTime.
     */
    private long startUptime;
    private long startWallTime;
    /**
     * 0 means the step was not reached; finishMeasurement turns that into -1 or 0 instead of a
     * duration.
     */
    private long preparedUptime;
    private long startedUptime;
    private long firstFrameUptime;
    /**
     * Nonzero only while a buffering span is open, so 0 doubles as "not buffering".
     */
    private long bufferingStartUptime;
    /**
     * Set by the first finishMeasurement of a run and cleared only by setUrl.
     */
    private boolean finished;
    private String errorReason;
    private String videoUrl;
    private long videoLength;
    private int videoWidth;
    private int videoHeight;
    private int bufferedPercentage;
    private int minBufferMs;
    private int maxBufferMs;
    private int bufferForPlaybackMs;
    private int bufferForPlaybackAfterRebufferMs;

    public abstract void setSurface(Object surface);

    public abstract void abort();

    public abstract void stop();

    public abstract void interrupt();

    public abstract void play(String url);

    public abstract long getVideoLength();

    public abstract int getPlaybackPosition();

    /**
     * Starts a test run that plays the URL.
     */
    public void setUrl(String url) {
        events = new ArrayList<>();
        bufferings = new ArrayList<>();
        // Uptime is taken for the durations and the wall clock for the reported start time.
        startUptime = SystemClock.uptimeMillis();
        startWallTime = System.currentTimeMillis();
        preparedUptime = 0;
        startedUptime = 0;
        firstFrameUptime = 0;
        bufferingStartUptime = 0;
        finished = false;
        errorReason = null;
        videoUrl = url;
        // Stays -1 in the result unless the subclass calls setVideoLength.
        videoLength = -1;
        videoWidth = 0;
        videoHeight = 0;
        bufferedPercentage = 0;
        seeking = false;
        seekTime = 0;
        seekCount = 0;
        totalSeekTime = 0;
        if (stateListener != null) {
            stateListener.onGettingInformation();
            stateListener.onPreparing(url);
        }
        // Recorded before play, so it is ahead of any event the player appends.
        recordEvent("VIDEO_PREPARING", null);
        play(url);
    }

    /**
     * Ends the running test, keeping what was measured so far.
     */
    public void stopTest() {
        // Only delegates to the subclass; the result reaches the listener through
        // finishMeasurement, which this method does not call itself.
        stop();
    }

    protected void markPrepared() {
        preparedUptime = SystemClock.uptimeMillis();
        recordEvent("VIDEO_PREPARED", null);
        if (stateListener != null) {
            stateListener.onReady();
        }
    }

    /**
     * A second call moves startedUptime, so playingTime counts from the latest start, and it
     * restarts the progress timer.
     */
    protected void markStarted() {
        startedUptime = SystemClock.uptimeMillis();
        recordEvent("VIDEO_STARTED", null);
        if (stateListener != null) {
            stateListener.onStarted();
        }
        startProgressTimer();
    }

    protected void markRenderingStarted() {
        // Only the first frame of a run counts; later calls change nothing.
        if (firstFrameUptime == 0) {
            firstFrameUptime = SystemClock.uptimeMillis();
            recordEvent("VIDEO_FIRST_FRAME", null);
        }
    }

    protected void markBufferingStarted() {
        // A call while a span is open is ignored, so the listener hears onBufferingStarted once
        // per span.
        if (bufferingStartUptime == 0) {
            bufferingStartUptime = SystemClock.uptimeMillis();
            recordEvent("VIDEO_BUFFERING_START", null);
            if (stateListener != null) {
                stateListener.onBufferingStarted();
            }
        }
    }

    protected void markBufferingEnded() {
        // Stores a TimedEvent built from the span's offset from the run start and its start
        // uptime; finishMeasurement sums the durations of these. Resetting to 0 lets the next
        // markBufferingStarted open a new span.
        if (bufferingStartUptime != 0) {
            if (bufferings != null) {
                bufferings.add(new TimedEvent(bufferingStartUptime - startUptime, bufferingStartUptime));
            }
            bufferingStartUptime = 0;
            recordEvent("VIDEO_BUFFERING_END", null);
            if (stateListener != null) {
                stateListener.onBufferingStopped();
            }
        }
    }

    protected void markError() {
        // A reason given earlier through setErrorReason is kept; the default is used only when
        // none was set. This does not end the run.
        if (errorReason == null) {
            errorReason = "PLAYBACK_ERROR";
        }
        recordEvent("VIDEO_ERROR", null);
        if (stateListener != null) {
            stateListener.onError();
        }
    }

    protected void markStopped() {
        recordEvent("VIDEO_STOPPED", null);
    }

    protected void markInterrupted() {
        recordEvent("VIDEO_INTERRUPTED", null);
        if (stateListener != null) {
            stateListener.onInterrupted();
        }
    }

    protected void markSeekCompleted() {
        recordEvent("VIDEO_SEEK_COMPLETED", null);
    }

    protected void setErrorReason(String reason) {
        errorReason = reason;
    }

    protected void setVideoUrl(String url) {
        videoUrl = url;
    }

    protected void setVideoLength(long length) {
        videoLength = length;
    }

    protected void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    protected void setBufferedPercentage(int percentage) {
        bufferedPercentage = percentage;
    }

    /**
     * Records a player setting; the buffering settings also go into the result.
     */
    protected void recordParameter(String name, int value) {
        // Only these four names are kept for the result; any other name is still recorded as a
        // PARAMETER event. Unlike the other fields, setUrl does not reset these four, so a value
        // from an earlier run stays until it is set again. For example, ("MAX_BUFFER_MS", 50000)
        // sets maxBufferMs to 50000 and adds one event.
        switch (name) {
            case "MIN_BUFFER_MS":
                minBufferMs = value;
                break;
            case "MAX_BUFFER_MS":
                maxBufferMs = value;
                break;
            case "BUFFER_FOR_PLAYBACK_MS":
                bufferForPlaybackMs = value;
                break;
            case "BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS":
                bufferForPlaybackAfterRebufferMs = value;
                break;
            default:
                break;
        }
        recordEvent("PARAMETER", new EventRecord.KeyValue[]{new EventRecord.KeyValue(name, value)});
    }

    protected void recordEvent(String name, EventRecord.KeyValue[] values) {
        if (events != null) {
            // Each record gets the run's startUptime.
            events.add(new EventRecord(name, values, startUptime));
        }
    }

    protected boolean hasConnection() {
        NetworkState.getInstance(DataCollectionApp.context);
        return NetworkState.isConnected();
    }

    private void startProgressTimer() {
        // Cancels any earlier timer first, so at most one timer per player polls the position.
        stopProgressTimer();
        progressTimer = new Timer("VideoProgress");
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread, so the listener and the owner are called off the
                // caller's thread; a negative position skips the tick. For example, position 3500
                // gives onCurrentTime(3500) and onProgress(3).
                int position = getPlaybackPosition();
                if (position < 0) {
                    return;
                }
                if (stateListener != null) {
                    stateListener.onCurrentTime(position);
                }
                if (owner != null) {
                    owner.onProgress(position / 1000);
                }
            }
        }, 1000L, 1000L);
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Ends the run once: builds the result of the playback and hands it to the state listener.
     */
    protected void finishMeasurement() {
        // Later calls return at once until setUrl starts a new run.
        if (finished) {
            return;
        }
        finished = true;
        stopProgressTimer();
        // Closes a span still open at the end, so that stall counts in bufferingTime and
        // bufferingCount.
        markBufferingEnded();
        // One reading of now serves both playingTime and testDuration, so they agree.
        long now = SystemClock.uptimeMillis();

        PlaybackResult result = new PlaybackResult();
        JSONArray eventArray = new JSONArray();
        if (events != null) {
            for (EventRecord event : events) {
                eventArray.put(event.toJson());
            }
        }
        result.events = eventArray.toString();
        result.startTime = startWallTime;
        result.endTime = System.currentTimeMillis();
        result.videoLength = videoLength;
        result.videoWidth = videoWidth;
        result.videoHeight = videoHeight;
        result.resource = videoUrl;
        result.seekTime = seekTime;
        result.totalSeekTime = totalSeekTime;
        result.seekCount = seekCount;
        long bufferingTime = 0;
        if (bufferings != null) {
            for (TimedEvent buffering : bufferings) {
                bufferingTime += buffering.duration;
            }
            result.bufferingCount = bufferings.size();
        }
        result.bufferingTime = bufferingTime;
        // -1 when no first frame was seen.
        result.timeToFirstFrame = firstFrameUptime == 0 ? -1 : firstFrameUptime - startUptime;
        result.preparingTime = preparedUptime == 0 ? -1 : preparedUptime - startUptime;
        // Started at uptime 2000, finished at 12000 with 1500 ms of buffering, this gives 12000 -
        // 2000 - 1500 = 8500. It is clamped at 0, and it is 0 if playback never started. Buffering
        // before the start is subtracted too.
        result.playingTime = startedUptime == 0 ? 0 : Math.max(0, now - startedUptime - bufferingTime);
        result.testDuration = now - startUptime;
        result.bufferedPercentage = bufferedPercentage;
        result.requestedQuality = playerConfig == null ? null : playerConfig.name;
        result.minBufferMs = minBufferMs;
        result.maxBufferMs = maxBufferMs;
        result.bufferForPlaybackMs = bufferForPlaybackMs;
        result.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
        result.errorReason = errorReason;
        result.platform = providerName;
        result.playerType = playerApiName;
        NetworkState.getInstance(DataCollectionApp.context);
        // Only the type, the first element of the type-and-subtype array, is kept.
        result.connectionType = NetworkState.getNetworkTypeAndSubtype()[0];
        result.currentPosition = getPlaybackPosition();

        VideoFullInfo fullInfo = new VideoFullInfo();
        // Seconds instead of milliseconds, so 1250 ms becomes 1.25; -1 carries over when no frame
        // was seen.
        fullInfo.initialBufferTime = result.timeToFirstFrame < 0 ? -1 : result.timeToFirstFrame / 1000.0;
        fullInfo.videoPlayDuration = result.playingTime / 1000.0;
        // With 1500 ms of buffering over 8500 ms played this is about 0.176; it is 0 when nothing
        // was played, which avoids dividing by zero.
        fullInfo.stallingRatio = result.playingTime > 0 ? (double) bufferingTime / result.playingTime : 0;
        // The resolution is the video's height alone.
        fullInfo.videoResolution = videoHeight;
        result.fullInfo = fullInfo;

        if (stateListener != null) {
            stateListener.onPlaybackFinished(result);
        }
    }
}
