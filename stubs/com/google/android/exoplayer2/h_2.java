// Stand-in for ExoPlayer's ExoPlaybackException (obfuscated name h_2): why the clip could not be played.
package com.google.android.exoplayer2;

public class h_2 extends Exception {

    public h_2(Throwable cause) {
        super(cause);
    }
}
