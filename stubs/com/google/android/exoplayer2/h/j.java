// Stand-in for ExoPlayer's DefaultAllocator (obfuscated name com.google.android.exoplayer2.h.j).
package com.google.android.exoplayer2.h;

public class j {

    public j(boolean trimOnReset, int individualAllocationSize) {
    }
}
