package com.raltatia.wifiusagecollection.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltatia.wifiusagecollection.DebugLog;

/**
 * A {@code GatedReceiver} can block handling for scan results when it shouldn't
 * be handled.
 *
 */
public abstract class GatedReceiver extends BroadcastReceiver {
  private static final String TAG = GatedReceiver.class.getSimpleName();

  /**
   * Checked on every broadcast; handleScan runs only when this returns true.
   */
  protected abstract boolean shouldHandle(Context c);

  protected abstract void handleScan(Context c, Intent i);

  @Override
  public void onReceive(final Context context, final Intent intent) {
    DebugLog.info(TAG, "onReceive");
    if (shouldHandle(context)) {
      handleScan(context, intent);
    }
  }
}
