/*
 * Loads a typeface from an asset path once and applies it to TextViews; DEFAULT_FONT is the only
 * instance, because the constructor is private.
 */
package com.raltatia.wifi.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontLoader {
	public final static FontLoader DEFAULT_FONT = new FontLoader("fonts/PTM55FT.ttf");

	private final String fontPath;

	private volatile Typeface cachedTypeface;

	private FontLoader(String fontPath) {
		this.fontPath = fontPath;
	}

	public void applyFont(final Context context, final TextView target) {
		// Implements a simple DCL caching strategy
		if (cachedTypeface == null) {
			synchronized (this) {
				// Double check-in
				if (cachedTypeface == null) {
					// The context is used only on the first call; every later call reuses the
					// cached Typeface.
					cachedTypeface = Typeface.createFromAsset(context.getAssets(), fontPath);
				}
			}
		}

		target.setTypeface(cachedTypeface);
	}
}
