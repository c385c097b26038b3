// Stand-in for Picasso's RequestCreator (its obfuscated name in com.a.b appears nowhere in the code); hands on to the real one.
package com.a.b;

import android.widget.ImageView;

import com.squareup.picasso.Callback;

public class RequestCreator {
    private final com.squareup.picasso.RequestCreator creator;

    RequestCreator(com.squareup.picasso.RequestCreator creator) {
        this.creator = creator;
    }

    /** placeholder */
    public RequestCreator a(int resourceId) {
        creator.placeholder(resourceId);
        return this;
    }

    /** error */
    public RequestCreator b(int resourceId) {
        creator.error(resourceId);
        return this;
    }

    /** fit */
    public RequestCreator a() {
        creator.fit();
        return this;
    }

    /** centerCrop */
    public RequestCreator c() {
        creator.centerCrop();
        return this;
    }

    /** tag */
    public RequestCreator a(Object tag) {
        creator.tag(tag);
        return this;
    }

    /** into */
    public void a(ImageView target) {
        creator.into(target);
    }

    /** into, with a callback */
    public void a(ImageView target, final l callback) {
        creator.into(target, new Callback() {
            @Override
            public void onSuccess() {
                callback.a();
            }

            @Override
            public void onError() {
                callback.b();
            }
        });
    }
}
