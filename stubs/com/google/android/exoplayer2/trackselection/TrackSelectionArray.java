// Stand-in for ExoPlayer's TrackSelectionArray; only its type is used.
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
