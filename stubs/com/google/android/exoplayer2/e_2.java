// Stand-in for ExoPlayer's DefaultLoadControl (obfuscated name e_2): the buffer the player needs before it plays.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.h.j;

public class e_2 {
    final long bufferForPlaybackMs;
    final long bufferForPlaybackAfterRebufferMs;

    public e_2(j allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
               int bufferForPlaybackAfterRebufferMs, int targetBufferBytes, boolean prioritizeTimeOverSizeThresholds) {
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
    }
}
