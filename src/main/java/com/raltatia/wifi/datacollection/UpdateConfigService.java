package com.raltatia.wifi.datacollection;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by {@link UpdateConfigReceiver}: reloads the app's settings ("server", "full_size_list"
 * and the distance units) from the preferences, then stops.
 */
public class UpdateConfigService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DistanceFormatter.loadPreferences(this);
		DistanceFormatter.refreshUnits(this);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
