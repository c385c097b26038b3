/*
 * Mutable holder for a single player reference, filled in by ExoVideoPlayer.play.
 */
package com.raltatia.datacollection.measurements.video;

import com.google.android.exoplayer2.ae;

class ExoPlayerHolder {
    ae player;
}
