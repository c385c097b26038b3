/*
 * Static getters and setters for app flags kept in the "default" shared preferences file, each
 * under its own key constant. Setters write with commit, which stores synchronously and returns
 * whether the write succeeded. Unset, the map refresh, data collection, kilometres, unit-changed
 * and range-line flags read true, the just-logged, favourites and password flags read false, and
 * the last network id reads -1. DistanceFormatter reads the kilometres flag from here to choose
 * its units.
 */
package com.raltatia.wifi.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class WifiSettings {

	/**
	 * These strings are the stored preference keys; renaming one leaves values saved under the old
	 * key unreadable.
	 */
	public static final String MAP_AUTOREFRESH = "wm.settings.map_autorefresh";
	public static final String DATA_COLLECTION = "wm.settings.data_collection";
	public static final String USE_KILOMETRES = "wm.settings.use_kilometres";
	public static final String UNIT_CHANGED = "wm.settings.unit_changed";
	public static final String DRAW_IN_RANGE_LINES = "wm.settings.draw_in_range_lines";
	public static final String LAST_NETWORK_ID = "wm.settings.last_network_id";
	public static final String CURRENTLY_ATTEMPTED_NW_NAME = "wm.settings.currently_attempted_network_name";  
	public static final String JUST_LOGGED = "wm.settings.just_logged";
	public static final String HAS_FAVOURITES = "wm.settings.has_favourites";
	public static final String PASSWORD_ADDED = "wm.settings.password_added";
	
	public static boolean isMapAutoRefresh(Context c) {
		boolean result = c.getSharedPreferences("default",
				Context.MODE_PRIVATE).getBoolean(MAP_AUTOREFRESH, true);
		return result;
	}

	/**
	 * commit blocks the calling thread until the value is written.
	 */
	public static boolean setMapAutoRefresh(Context c, boolean result) {

		return c.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
				.putBoolean(MAP_AUTOREFRESH, result).commit();
	}

	public static boolean isDataCollection(Context c) {
		boolean result = c.getSharedPreferences("default",
				Context.MODE_PRIVATE).getBoolean(DATA_COLLECTION, true);
		return result;
	}

	public static boolean setDataCollection(Context c, boolean result) {

		return c.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
				.putBoolean(DATA_COLLECTION, result).commit();
	}

	/**
	 * Defaults to true, so before any choice is stored, distances use kilometres and metres.
	 */
	public static boolean usesKilometres(Context c) {
		boolean result = c.getSharedPreferences("default",
				Context.MODE_PRIVATE).getBoolean(USE_KILOMETRES, true);
		return result;
	}

	/**
	 * DistanceFormatter caches its unit strings, so refreshUnits must be called after this for the
	 * change to show.
	 */
	public static boolean setUsesKilometres(Context c, boolean result) {

		SharedPreferences prefs = c.getSharedPreferences("default",
				Context.MODE_PRIVATE);
		return prefs.edit().putBoolean(USE_KILOMETRES, result).commit();
	}

	/**
	 * Reads true before any value is stored, so the first check reports a change.
	 */
	public static boolean isUnitChanged(Context c) {
		boolean result = c.getSharedPreferences("default",
				Context.MODE_PRIVATE).getBoolean(UNIT_CHANGED, true);
		return result;
	}

	public static boolean setUnitChanged(Context c, boolean result) {

		SharedPreferences prefs = c.getSharedPreferences("default",
				Context.MODE_PRIVATE);
		return prefs.edit().putBoolean(UNIT_CHANGED, result).commit();
	}

	public static boolean isDrawInRangeLines(Context c) {
		boolean result = c.getSharedPreferences("default",
				Context.MODE_PRIVATE).getBoolean(DRAW_IN_RANGE_LINES,
				true);
		return result;
	}

	public static boolean setDrawInRangeLines(Context c, boolean result) {

		SharedPreferences prefs = c.getSharedPreferences("default",
				Context.MODE_PRIVATE);
		return prefs.edit().putBoolean(DRAW_IN_RANGE_LINES, result).commit();
	}

	// Last known network id for the app
	public static int getLastNetworkId(Context c) {
		SharedPreferences prefs = c.getSharedPreferences("default",
				Context.MODE_PRIVATE);
		// -1 marks that no network id has been stored yet.
		int result = prefs.getInt(LAST_NETWORK_ID, -1);
		return result;
	}

	// Last known network id for the app
	public static boolean setLastNetworkId(Context c, int result) {
		SharedPreferences prefs = c.getSharedPreferences("default",
				Context.MODE_PRIVATE);
		return prefs.edit().putInt(LAST_NETWORK_ID, result).commit();
	}
	
	// Last attempted network name
	public static boolean setCurrentlyAttemptedNetworkName(Context c, String result) {
		SharedPreferences prefs = c.getSharedPreferences("default",
				Context.MODE_PRIVATE);
		return prefs.edit().putString(CURRENTLY_ATTEMPTED_NW_NAME, result).commit();
	}
	
	// Just logged

	public static boolean hasJustLogged(Context c) {
		SharedPreferences prefs = c.getSharedPreferences("default",
				Context.MODE_PRIVATE);
		// Defaults to false, like the favourites and password flags below, unlike the earlier
		// flags.
		boolean result = prefs.getBoolean(JUST_LOGGED, false);
		return result;
	}

	public static boolean setJustLogged(Context c, boolean result) {
		SharedPreferences prefs = c.getSharedPreferences("default",
				Context.MODE_PRIVATE);
		return prefs.edit().putBoolean(JUST_LOGGED, result).commit();
	}
	
	// Favourites
	
	public static boolean hasFavourites(Context c) {
		SharedPreferences prefs = c.getSharedPreferences("default",
				Context.MODE_PRIVATE);
		boolean result = prefs.getBoolean(HAS_FAVOURITES, false);
		return result;
	}

	public static boolean setHasFavourites(Context c, boolean result) {
		SharedPreferences prefs = c.getSharedPreferences("default",
				Context.MODE_PRIVATE);
		return prefs.edit().putBoolean(HAS_FAVOURITES, result).commit();
	}
	
	// Successful password enter
	
	public static boolean hasPasswordAdded(Context c) {
		SharedPreferences prefs = c.getSharedPreferences("default",
				Context.MODE_PRIVATE);
		return prefs.getBoolean(PASSWORD_ADDED, false);
	}

	public static boolean setPasswordAdded(Context c, boolean result) {
		SharedPreferences prefs = c.getSharedPreferences("default",
				Context.MODE_PRIVATE);
		return prefs.edit().putBoolean(PASSWORD_ADDED, result).commit();
	}
}
