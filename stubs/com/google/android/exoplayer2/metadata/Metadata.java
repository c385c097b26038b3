// Stand-in for ExoPlayer's Metadata; only its type is used.
package com.google.android.exoplayer2.metadata;

public class Metadata {
}
