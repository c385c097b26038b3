// Stand-in for ExoPlayer's VideoRendererEventListener (obfuscated name com.google.android.exoplayer2.video.f).
package com.google.android.exoplayer2.video;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.b.d;

public interface f {
    /** onVideoEnabled */
    void a(d counters);

    /** onVideoDecoderInitialized */
    void a(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    /** onVideoInputFormatChanged */
    void a(Format format);

    /** onDroppedFrames */
    void a(int droppedFrames, long elapsedMs);

    /** onVideoSizeChanged */
    void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    /** onRenderedFirstFrame */
    void a(Surface surface);

    /** onVideoDisabled */
    void b(d counters);
}
