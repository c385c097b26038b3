/*
 * Samples the player's buffered percentage once a second on its own thread and hands it to the
 * owning ExoVideoPlayer, until that player's polling flag turns false in release().
 */
package com.raltatia.datacollection.measurements.video;

import com.google.android.exoplayer2.Player;

class BufferMonitor implements Runnable {
    final ExoVideoPlayer videoPlayer;
    final Player player;

    BufferMonitor(ExoVideoPlayer videoPlayer, Player player) {
        this.videoPlayer = videoPlayer;
        this.player = player;
    }

    @Override
    public void run() {
        // polling is volatile, so the false written by release() on another thread is seen here,
        // ending the loop after at most one more sleep.
        while (this.videoPlayer.polling) {
            if (this.player != null) {
                int percentLoaded = this.player.getBufferedPercentage();
                long bufferedPosition = this.player.getBufferedPosition();
                this.videoPlayer.setBufferedPercentage(percentLoaded);
                new StringBuilder("player bufferedPercentage [").append(percentLoaded).append("%]");
                new StringBuilder("player bufferedPosition   [").append(bufferedPosition).append("]");
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
