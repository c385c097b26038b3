// Stand-in for ExoPlayer's Timeline (obfuscated name af); only its type is used.
package com.google.android.exoplayer2;

public class af {
}
