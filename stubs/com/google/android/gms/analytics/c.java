// Stand-in for Google Play services' GoogleAnalytics (obfuscated name c): a(Context) is getInstance,
// a(int) newTracker. Nothing is sent anywhere; the trackers keep their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class c {
    private static c instance;

    private c() {
    }

    /** getInstance */
    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    /** newTracker (from the tracker's XML configuration resource) */
    public g a(int configResId) {
        return new g();
    }
}
