// Stand-in for ExoPlayer's DefaultExtractorsFactory; the stand-in player reads MP4 alone.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
