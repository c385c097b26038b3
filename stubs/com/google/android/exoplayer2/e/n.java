// Stand-in for ExoPlayer's TrackGroupArray (obfuscated name com.google.android.exoplayer2.e.n); only its type is used.
package com.google.android.exoplayer2.e;

public class n {
}
