/*
 * Shows the app's alert dialogs: a prompt when location services are off, a Wi-Fi configuration
 * failure notice, a one-time welcome and Google Play services errors. Each method builds and shows
 * its dialog at once, and button handlers open system or app settings screens. The welcome dialog
 * keeps a first-use flag in the "default" shared preferences. The Play services path prefers the
 * library's own error dialog and falls back to a plain one.
 */
package com.raltatia.wifi.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.raltatia.wifi.R;
import com.raltatia.wifi.activities.SettingsActivity;

public class DialogHelper {
	public static void showLocationServicesDialog(final Activity activity) {
		// Nothing is shown while location is enabled. Each time it is disabled an analytics event
		// is sent, and a second event follows if the user chooses to open location settings.
		if (!WifiUtils.isLocationEnabled(activity)) {
			EventTracker.sendEvent("Main", "state", WifiUtils.joinWithUnderscore("locationServicesDisabled", ""), 0);

			new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.turn_on_location_services_title))
				.setMessage(activity.getString(R.string.turn_on_location_services_text))
				.setPositiveButton(activity.getString(R.string.agree), new DialogInterface.OnClickListener() {
					@Override // Yes
					public void onClick(DialogInterface dialog, int which) {
						EventTracker.sendEvent("Main", "state", WifiUtils.joinWithUnderscore("locationServicesDisabled", "goToLocationDisabled"), 0);
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(activity.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog; no action required
							return;
						}
					})
				.create()
				.show();
		}
	}

	public static void showWifiConfigError(final Context context) {
		// The negative button opens Wi-Fi settings; OK only dismisses.
		new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.configuring_wifi_failed))
			.setMessage(context.getString(R.string.we_cannot_configure_your_wifi_try_again))
			.setPositiveButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// No action required
						return;
					}
				})
			.setNegativeButton(context.getString(R.string.wifi_settings),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
					}
				})
			.create()
			.show();
	}

	// Show welcome dialog on first use
	public static void showWelcomeDialogOnFirstUse(final Activity activity) {
		// first_use defaults to true when absent, so a fresh install sees the dialog.
		SharedPreferences prefs = activity.getSharedPreferences("default", Context.MODE_PRIVATE);
		boolean firstUse = prefs.getBoolean("first_use", true);

		if (firstUse) {
			// The first-use time is stored before the dialog is shown.
			prefs.edit().putLong("first_use_time", System.currentTimeMillis()).apply();
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.welcome))
				.setMessage(activity.getString(R.string.welcome_detail))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// pass
					}
				});

			dialog.setNegativeButton("Settings", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.startActivity(new Intent(activity, SettingsActivity.class));
				}
			});

			dialog.create().show();
			// show() does not block, so the flag is cleared as soon as the dialog is displayed,
			// not when it is dismissed; the dialog appears once even if the app closes while it is
			// open.
			prefs.edit().putBoolean("first_use", false).apply();
		}
	}

	/**
	 * Only the four listed failure codes show a dialog; success and any other result show nothing.
	 * Missing, outdated and disabled services get the library's own dialog, while an invalid
	 * install gets a plain message.
	 */
	public static void showGooglePlayServicesError(final Activity activity, final DialogInterface.OnCancelListener callback) {
		int checkResponse = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

		switch (checkResponse) {
		case ConnectionResult.SERVICE_MISSING:
			showPlayServicesErrorDialog(activity, checkResponse, "Please INSTALL Google Play Services and try again", callback);
			break;
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			showPlayServicesErrorDialog(activity, checkResponse, "Please UPDATE Google Play Services and try again", callback);
			break;
		case ConnectionResult.SERVICE_DISABLED:
			showPlayServicesErrorDialog(activity, checkResponse, "Please ENABLE Google Play Services and try again", callback);
			break;
		case ConnectionResult.SERVICE_INVALID:
			showPlainErrorDialog(activity, "Google Play Services problem. Please reinstall and try again.", callback);
			break;
		default:
			break;
		}
	}

	private static void showPlayServicesErrorDialog(Activity activity, int checkResponse, String message, DialogInterface.OnCancelListener callback) {
		// getErrorDialog can return null, and then the plain dialog shows the given message
		// instead; the callback is attached as the cancel listener in both cases.
		Dialog dialog = GooglePlayServicesUtil.getErrorDialog(checkResponse, activity, 0, callback);

		if (dialog != null) {
			dialog.show();
		} else {
			showPlainErrorDialog(activity, message, callback);
		}
	}

	/**
	 * The dialog is cancelable, so a back press or an outside touch triggers onCancelListener. OK
	 * has no listener and only dismisses, which does not count as a cancel.
	 */
	private static void showPlainErrorDialog(Activity activity, String message, DialogInterface.OnCancelListener onCancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setOnCancelListener(onCancelListener);
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}
}
