// Stand-in for ExoPlayer's MediaSource (obfuscated name com.google.android.exoplayer2.e.f).
package com.google.android.exoplayer2.e;

public interface f {
}
