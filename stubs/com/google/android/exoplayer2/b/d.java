// Stand-in for ExoPlayer's DecoderCounters (obfuscated name com.google.android.exoplayer2.b.d); only its type is used.
package com.google.android.exoplayer2.b;

public class d {
}
