// Stand-in for ExoPlayer's DefaultTrackSelector (obfuscated name com.google.android.exoplayer2.g.c); the stand-in player plays the one track.
package com.google.android.exoplayer2.g;

public class c {

    public c(a_2.a_3 trackSelectionFactory) {
    }
}
