// Stand-in for Picasso's RequestCreator (its obfuscated name in com.a.b appears nowhere in the code): com.c.a's,
// which it extends, with the calls only this name is given; hands on to the real one.
package com.a.b;

import android.widget.ImageView;

public class RequestCreator extends com.c.a.RequestCreator {
    RequestCreator(com.squareup.picasso.RequestCreator creator) {
        super(creator);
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
    @Override
    public RequestCreator a() {
        super.a();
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
}
