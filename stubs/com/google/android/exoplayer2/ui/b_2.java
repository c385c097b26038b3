// Stand-in for ExoPlayer's SimpleExoPlayerView (obfuscated name com.google.android.exoplayer2.ui.b_2): a plain view holding its player.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ae;

public class b_2 extends FrameLayout {
    private ae player;

    public b_2(Context context) {
        super(context);
    }

    public b_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(ae player) {
        this.player = player;
    }
}
