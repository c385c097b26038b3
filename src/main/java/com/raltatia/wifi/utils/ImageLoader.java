/*
 * Loads circle-cropped images into ImageViews through one shared instance held in static fields.
 * init must run before the load methods. It keeps the first instance from t.a and only replaces
 * the stored context on later calls. Loads that throw are caught and logged, leaving the view as
 * it was.
 */
package com.raltatia.wifi.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.c.a.e;
import com.c.a.t;
import com.raltatia.wifi.R;

public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();

    private static Context appContext;
    private static t picasso;

    public static void init(Context context) {
        appContext = context;

        // Later init calls keep the existing instance.
        if (picasso == null) {
            picasso = t.a(appContext);
            picasso.a(false);
        }
    }

    public static void loadUrl(final ImageView view, String pictureUrl) {
        // A null URL is ignored and the view is left untouched; unlike
        // AnimationHelper.loadImageUrl, no placeholder is set here.
        if (pictureUrl != null) {
            try {
                // If init has not run, picasso is null and this call throws inside the try, so the
                // failure is only logged.
                picasso.a(pictureUrl).a().a(new CircleTransform(42, false)).a(view, new e() {
                    @Override
                    public void a() {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void b() {
                        view.setBackgroundResource(R.drawable.ic_user_profile_grey);
                        view.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
                MessageUtils.logError(TAG, e);
            }
        }
    }

    public static void loadResource(final ImageView view, int resourceId) {
        if (view != null) {
            // A resource id of 0 hides the view with GONE instead of loading anything.
            if (resourceId == 0) {
                // Empty view
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                try {
                    picasso.a(resourceId).a().a(new CircleTransform(15, false)).a(view, new e() {
                        @Override
                        public void a() {
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void b() {
                            // Here b() hides the view rather than showing a placeholder.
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
