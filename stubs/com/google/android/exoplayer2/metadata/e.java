// Stand-in for ExoPlayer's MetadataOutput (obfuscated name com.google.android.exoplayer2.metadata.e).
package com.google.android.exoplayer2.metadata;

public interface e {
    /** onMetadata */
    void a(Metadata metadata);
}
