// Stand-in for Google Play services' GoogleAnalytics. Nothing is sent anywhere; the trackers keep their
// hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** From the tracker's XML configuration resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
