/*
 * Broadcast receiver whose onReceive does nothing with the context or intent it receives.
 */
package com.raltatia.wifi.datacollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBoot extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
