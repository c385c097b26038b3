/*
 * Combines the seven MediaPlayer listener interfaces so that one object, VideoPlayer, can be
 * registered for all of its callbacks.
 */
package com.raltatia.datacollection.measurements.video;

import android.media.MediaPlayer;

interface MediaPlayerListener extends MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
}
