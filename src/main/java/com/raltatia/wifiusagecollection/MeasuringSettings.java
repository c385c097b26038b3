/*
 * Keeps one app-wide settings object. The measuring flag is cached in memory and backed by the
 * private "default" shared preferences. The scan flag is kept in memory and forwarded to
 * SettingsStore.
 */
package com.raltatia.wifiusagecollection;

import android.content.Context;

import com.raltatia.wifiusagecollection.base.SettingsBase;

public class MeasuringSettings extends SettingsBase {

  private Context context;
  private static MeasuringSettings instance;

  protected MeasuringSettings(Context c) {
    context = c;
  }

  protected MeasuringSettings() {}
  
	/**
	 * The first caller's Context is kept; Contexts passed later are ignored.
	 */
	public static MeasuringSettings getInstance(Context c) {
		if (instance == null) {
			instance = new MeasuringSettings(c);
		}
		return instance;
	}

  public void setMeasuringEnabled(boolean enabled) {
    measuringEnabled = enabled;
    context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
        .putBoolean("wifiusage_measuring_enabled", enabled).commit();
  }

  /**
   * Reads preferences only on the first call and defaults to true when nothing is stored.
   */
  public boolean isMeasuringEnabled() {
    if (measuringEnabled == null) {
      measuringEnabled = context.getSharedPreferences("default",
          Context.MODE_PRIVATE).getBoolean("wifiusage_measuring_enabled", true);
    }
    return measuringEnabled;
  }

  public void setScanEnabled(boolean enabled) {
    scanEnabled = enabled;
    SettingsStore.setDataCollectionEnabled(context, enabled);
  }

}
