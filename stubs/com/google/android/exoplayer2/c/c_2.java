// Stand-in for ExoPlayer's DefaultExtractorsFactory (obfuscated name com.google.android.exoplayer2.c.c_2); the stand-in player reads MP4 alone.
package com.google.android.exoplayer2.c;

public class c_2 {
}
