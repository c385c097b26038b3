package com.raltatia.wifiusagecollection;

import android.util.Log;

/**
 * Static utility class for logging, so we normally keep logging out of the
 * SDK.
 * 
 * To activate logging, set <code>DEBUGMODE</code> to true.
 */
public class DebugLog {

	/** Enable logging if true */
	private static final boolean DEBUGMODE = false;

	/**
	 * Log info, but only in debug mode.
	 */
	public static void info(String tag, String msg) {
		// DEBUGMODE is a compile-time constant, so with false these calls do nothing and the tag
		// is unused.
		if(DEBUGMODE) {
			Log.i(tag, msg);
		}
	}

	/**
	 * Print a stack trace so we see errors, but only if debug mode is active.
	 */
	public static void error(String tag, Exception e) {
		if(DEBUGMODE) {
			e.printStackTrace();
		}
	}

	/**
	 * Log info, but only in debug mode.
	 */
	public static void debug(String tag, String msg) {
		if(DEBUGMODE) {
			Log.d(tag, msg);
		}
	}
}
