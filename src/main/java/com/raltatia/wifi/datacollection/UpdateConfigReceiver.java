/*
 * Broadcast receiver that starts UpdateConfigService with an explicit intent whenever it fires,
 * ignoring the received intent's contents.
 */
package com.raltatia.wifi.datacollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateConfigReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, UpdateConfigService.class));
	}

}
