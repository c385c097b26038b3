/*
 * Loads circular images into ImageViews through one shared Picasso instance created by init.
 * loadUrl fetches remote pictures and shows a grey profile placeholder on failure; loadResource
 * loads drawables and hides the view when there is none.
 */
package com.raltatia.wifi.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.raltatia.wifi.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();

    /**
     * Holds the context from the latest init call, while picasso stays bound to the context from
     * the first call.
     */
    private static Context appContext;
    private static Picasso picasso;

    /**
     * Must run before either loader; picasso is created only once, and later calls only replace
     * appContext.
     */
    public static void init(Context context) {
        appContext = context;

        if (picasso == null) {
            picasso = Picasso.with(appContext);
            picasso.setIndicatorsEnabled(false);
        }
    }

    /**
     * A null URL leaves the view untouched. The view is not hidden first, so its previous content
     * shows until the load finishes. If init has not run, the resulting exception is caught and
     * logged.
     */
    public static void loadUrl(final ImageView view, String pictureUrl) {
        if (pictureUrl != null) {
            try {
                picasso.load(pictureUrl).fit().transform(new CircleTransform(42, false)).into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        view.setBackgroundResource(R.drawable.ic_user_profile_grey);
                        view.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
                MessageUtils.logError(TAG, e);
            }
        }
    }

    /**
     * A null view is ignored, and an id of 0 hides the view with GONE. Otherwise the view is shown
     * before loading and hidden again if Picasso reports an error.
     */
    public static void loadResource(final ImageView view, int resourceId) {
        if (view != null) {
            if (resourceId == 0) {
                // Empty view
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                try {
                    picasso.load(resourceId).fit().transform(new CircleTransform(15, false)).into(view, new Callback() {
                        @Override
                        public void onSuccess() {
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            view.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    MessageUtils.logError(TAG, e);
                }
            }
        }
    }
}
