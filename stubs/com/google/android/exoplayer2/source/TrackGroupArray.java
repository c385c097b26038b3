// Stand-in for ExoPlayer's TrackGroupArray; only its type is used.
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
