// Stand-in for ExoPlayer's Format; only its type is used.
package com.google.android.exoplayer2;

public class Format {
}
