// Stand-in for ExoPlayer's DecoderCounters; only its type is used.
package com.google.android.exoplayer2.decoder;

public class DecoderCounters {
}
