// Stand-in for ExoPlayer's DefaultBandwidthMeter (obfuscated name com.google.android.exoplayer2.h.k).
package com.google.android.exoplayer2.h;

public class k {
}
