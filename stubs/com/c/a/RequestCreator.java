// Stand-in for Picasso's RequestCreator (its obfuscated name in com.c.a appears nowhere in the code; com.a.b's
// extends it); hands on to the real one.
package com.c.a;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;

public class RequestCreator {
    protected final com.squareup.picasso.RequestCreator creator;

    protected RequestCreator(com.squareup.picasso.RequestCreator creator) {
        this.creator = creator;
    }

    /** fit */
    public RequestCreator a() {
        creator.fit();
        return this;
    }

    /** transform */
    public RequestCreator a(final ae transformation) {
        creator.transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                return transformation.a(source);
            }

            @Override
            public String key() {
                return transformation.a();
            }
        });
        return this;
    }

    /** into, with a callback */
    public void a(ImageView target, final e callback) {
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
