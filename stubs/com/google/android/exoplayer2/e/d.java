// Stand-in for ExoPlayer's ExtractorMediaSource and its Factory (obfuscated names com.google.android.exoplayer2.e.d, d.a_2):
// a progressive clip at a Uri, read through the data source factory.
package com.google.android.exoplayer2.e;

import android.net.Uri;

import com.google.android.exoplayer2.c.c_2;
import com.google.android.exoplayer2.h.m;

public class d implements f {
    public final Uri uri;
    public final m dataSourceFactory;

    d(Uri uri, m dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Stand-in for ExtractorMediaSource.Factory. */
    public static class a_2 {
        private final m dataSourceFactory;

        public a_2(m dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** setExtractorsFactory */
        public a_2 a(c_2 extractorsFactory) {
            return this;
        }

        /** createMediaSource */
        public f a(Uri uri) {
            return new d(uri, dataSourceFactory);
        }
    }
}
