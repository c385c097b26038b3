package com.raltatia.wifiusagecollection.sending;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started when Wi-Fi connects: hands over to {@link WifiDataSender}, which uploads the unsent
 * readings on its own thread when the minimum period has passed.
 */
public class PostService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WifiDataSender.provisionallySend(getApplicationContext());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
