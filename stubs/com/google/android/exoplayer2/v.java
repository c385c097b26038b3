// Stand-in for ExoPlayer's PlaybackParameters (obfuscated name v); only its type is used.
package com.google.android.exoplayer2;

public class v {
}
