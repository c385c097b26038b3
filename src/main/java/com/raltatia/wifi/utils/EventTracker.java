/*
 * Sends analytics events through the application's default Google Analytics tracker, and logs
 * rather than fails when the tracker is missing or sending throws.
 */
package com.raltatia.wifi.utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.raltatia.wifi.MyApplication;

import java.util.Map;

public class EventTracker {

	private static final String TAG = EventTracker.class.getSimpleName();

	/**
	 * A null label is left off the event, and when value equals 999992 no value is set. Any
	 * exception is caught and logged, so analytics failures never reach callers.
	 */
	public static void sendEvent(String category, String action, String label, long value) {
		try {
            Tracker t = MyApplication.getDefaultTracker();
			if (t == null) {
				MessageUtils.logTagged(TAG, "Tracker null");
			} else {
				MessageUtils.logTagged(TAG, "Attempt to send event report");
				// Build and send an Event.
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(category, action);
                if (label != null) {
                    builder.setLabel(label);
                }
                if (value != 999992) {
                    builder.setValue(value);
                }
                final Map<String, String> event = builder.build();
                t.send(event);
			}
		} catch (Exception e) {
			MessageUtils.logError(TAG, e);
		}
	}
}
