// Stand-in for ExoPlayer's Timeline; only its type is used.
package com.google.android.exoplayer2;

public class Timeline {
}
