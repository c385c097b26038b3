// Stand-in for ExoPlayer's TrackSelectionArray (obfuscated name com.google.android.exoplayer2.g.g); only its type is used.
package com.google.android.exoplayer2.g;

public class g {
}
