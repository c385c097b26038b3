/*
 * Turns a distance in metres into a short display string in metric or imperial units, and stores a
 * last map location in the "default" shared preferences. The unit choice comes from WifiSettings
 * and is cached in static fields the first time a unit is asked for. refreshUnits must be called
 * after that setting changes, or the cached units stay as they were. Both number formats are
 * likewise created lazily on first use and then reused.
 */
package com.raltatia.wifi.datacollection;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.raltatia.wifi.helpers.WifiSettings;

import java.text.DecimalFormat;

public class DistanceFormatter {
	private static final String logTag = DistanceFormatter.class
			.getSimpleName();

	private static int server = 1;
	private static DecimalFormat shortFormat;
	private static DecimalFormat longFormat;

	private static String distanceUnit;
	private static String shortUnit;

	private static boolean fullSizeList = false;

	public static void loadPreferences(Context c) {
		// open default preferences from default.xml file
		SharedPreferences settings = c.getSharedPreferences("default",
				Context.MODE_PRIVATE);

		// A missing key yields 0 here, whatever the field held before.
		server = settings.getInt("server", 0);
		// The current field value is the fallback, so a missing key keeps the earlier value.
		fullSizeList = settings.getBoolean("full_size_list", fullSizeList);
	}

	public static void refreshUnits(Context c) {
		updateUnits(c);
	}

	private static void updateUnits(Context c) {
		if (WifiSettings.usesKilometres(c)) {
			distanceUnit = "km";
			shortUnit = "m";
		} else {
			distanceUnit = "mil";
			shortUnit = "yds";
		}
	}

	public static String getDistanceUnit(Context c) {
		if (distanceUnit == null) {
			updateUnits(c);
		}
		return distanceUnit;
	}

	public static String getShortUnit(Context c) {
		if (shortUnit == null) {
			updateUnits(c);
		}
		return shortUnit;
	}

	public static String formatDistance(int distance, Context c) {
		if (longFormat == null) {
			longFormat = new DecimalFormat("#.0");
		}
		if (shortFormat == null) {
			shortFormat = new DecimalFormat("#.#");
		}

		String shortUnit = getShortUnit(c);
		String longUnit = getDistanceUnit(c);

		StringBuilder sb = new StringBuilder();
		// The short unit string acts as the imperial/metric switch; any unit other than "yds"
		// takes the metric branch.
		if (shortUnit.equals("yds")) {
			// At or below 333 m the short unit is used in both systems. Example: 300 m gives 300 /
			// 0.9144 ≈ 328.08, truncated by the int cast to 328, so the result is "328 yds".
			if (distance <= 333) {
				sb.append(shortFormat.format((int) (distance / 0.9144f)) + " ");
				sb.append(shortUnit);
			}
			else 
			if (distance > 333){
				// 1 m= 1.09361 yds
				sb.append(longFormat.format(distance * 0.000621371f)+ " ");
				// Example: 1000 m × 0.000621371 ≈ 0.621, and "#.0" prints no leading zero, so the
				// result is ".6 mil".
				sb.append(longUnit);
			}
			
		} else {
			if (distance <= 333) {
				// Metres are appended as the raw integer, for example 250 becomes "250 m".
				sb.append(distance + " ");
				sb.append(shortUnit);
			}
			else 
			if (distance > 333){
				// Example: 1500 m / 1000 = 1.5, so the result is "1.5 km".
				sb.append(longFormat.format(distance / 1000f) + " ");
				sb.append(longUnit);
			}
		}
		return sb.toString();
	}

	/**
	 * Same as formatDistance, with a non-breaking space so that number and unit stay on one line.
	 */
	public static String formatDistanceInline(int distance, Context c) {
		return formatDistance(distance, c).replace(' ', '\u00a0');
	}

	/**
	 * The location saved by saveLastLocation, or (0, 0) when none was saved.
	 */
	public static LatLng getLastLocation(Context c) {
		SharedPreferences settings = c.getSharedPreferences("default",
				Context.MODE_PRIVATE);
		return new LatLng(settings.getFloat("last_lat", 0), settings.getFloat("last_lng", 0));
	}

	/**
	 * Remembers a location for the next start; a null location is not saved.
	 */
	public static void saveLastLocation(LatLng location, Context c) {
		if (location != null) {
			// Coordinates are narrowed to float, so only about seven significant digits survive
			// the round trip.
			c.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
					.putFloat("last_lat", (float) location.latitude)
					.putFloat("last_lng", (float) location.longitude).apply();
		}
	}
}
