package com.raltatia.wifiusagecollection;

import android.content.Context;

import com.raltatia.wifiusagecollection.base.SettingsBase;

/**
 * Single shared manager for the settings of the library.
 */

public class SettingsManager
{
	private static final String TAG = SettingsManager.class.getSimpleName();
	private static SettingsManager instance;
	Context context;

	protected SettingsManager()
	{

	}

	protected SettingsManager(Context context)
	{
		this.context = context;
	}

	public void updateSettings2(SettingsBase settings)
	{
		DebugLog.info(TAG, "updateSettings()");
	}

	/**
	 * Get a settings manager for the library. Every call also initializes the
	 * shared settings with the given context.
	 *
	 * @param context
	 *            The context to get the manager in.
	 * @return The shared {@link SettingsManager}.
	 */
	public static SettingsManager getInstance(Context context)
	{
		if (instance == null)
		{
			// The first caller's context is kept; later contexts are not stored here.
			instance = new SettingsManager(context);

		}
		// Runs on every call, not only on first creation.
		SettingsHolder.settings.initialize(context);
		return instance;
	}
}
