// Stand-in for Picasso (obfuscated name com.c.a.t); hands on to the real com.squareup.picasso.Picasso.
package com.c.a;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class t {
    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    /** with */
    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    /** setIndicatorsEnabled */
    public void a(boolean enabled) {
        picasso.setIndicatorsEnabled(enabled);
    }

    /** load */
    public RequestCreator a(String path) {
        return new RequestCreator(picasso.load(path));
    }

    /** load */
    public RequestCreator a(int resourceId) {
        return new RequestCreator(picasso.load(resourceId));
    }
}
