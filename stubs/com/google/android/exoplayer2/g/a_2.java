// Stand-in for ExoPlayer's AdaptiveTrackSelection and its Factory (obfuscated names com.google.android.exoplayer2.g.a_2, a_2.a_3).
package com.google.android.exoplayer2.g;

import com.google.android.exoplayer2.h.k;

public class a_2 {

    /** Stand-in for AdaptiveTrackSelection.Factory. */
    public static class a_3 {

        public a_3(k bandwidthMeter) {
        }
    }
}
