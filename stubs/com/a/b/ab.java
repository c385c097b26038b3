// Stand-in for Picasso (obfuscated name com.a.b.ab); hands on to the real com.squareup.picasso.Picasso.
package com.a.b;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class ab {
    private final Picasso picasso;

    private ab(Picasso picasso) {
        this.picasso = picasso;
    }

    /** with */
    public static ab a(Context context) {
        return new ab(Picasso.with(context));
    }

    /** load */
    public RequestCreator a(String path) {
        return new RequestCreator(picasso.load(path));
    }
}
