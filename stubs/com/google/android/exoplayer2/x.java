// Stand-in for ExoPlayer's Player interface and Player.EventListener (obfuscated names x, x.b_2).
package com.google.android.exoplayer2;

public interface x {
    /** getDuration, in ms */
    long m();

    /** getCurrentPosition, in ms */
    long n();

    /** getBufferedPosition, in ms */
    long o();

    /** getBufferedPercentage */
    int p();

    /** Stand-in for Player.EventListener. */
    interface b_2 {
        /** onTimelineChanged */
        void a(af timeline, Object manifest, int reason);

        /** onTracksChanged */
        void a(com.google.android.exoplayer2.e.n trackGroups, com.google.android.exoplayer2.g.g trackSelections);

        /** onLoadingChanged */
        void a(boolean isLoading);

        /** onPlayerStateChanged */
        void a(boolean playWhenReady, int playbackState);

        /** onRepeatModeChanged */
        void a(int repeatMode);

        /** onShuffleModeEnabledChanged */
        void b(boolean shuffleModeEnabled);

        /** onPlayerError */
        void a(h_2 error);

        /** onPositionDiscontinuity */
        void b(int reason);

        /** onPlaybackParametersChanged */
        void a(v playbackParameters);

        /** onSeekProcessed */
        void a();
    }
}
