// Stand-in for ExoPlayer's ExoPlaybackException: why the clip could not be played.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
