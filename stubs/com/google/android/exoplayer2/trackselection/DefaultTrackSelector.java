// Stand-in for ExoPlayer's DefaultTrackSelector; the stand-in player plays the one track.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
