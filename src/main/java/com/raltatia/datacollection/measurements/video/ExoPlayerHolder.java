/*
 * Mutable box for a SimpleExoPlayer, filled and read by ExoVideoPlayer.play().
 */
package com.raltatia.datacollection.measurements.video;

import com.google.android.exoplayer2.SimpleExoPlayer;

class ExoPlayerHolder {
    SimpleExoPlayer player;
}
