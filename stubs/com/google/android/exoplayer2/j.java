// Stand-in for ExoPlayerFactory (obfuscated name com.google.android.exoplayer2.j).
package com.google.android.exoplayer2;

public class j {

    private j() {
    }

    /** newSimpleInstance */
    public static ae a(g_2 renderersFactory, com.google.android.exoplayer2.g.c trackSelector, e_2 loadControl) {
        return new ae(loadControl);
    }
}
