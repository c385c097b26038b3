/*
 * Forwards a WIFI_DISCONNECTED routine event when WifiChangeReceiver calls its hook on a change to
 * not connected. Starting and stopping this monitor starts and stops WifiChangeReceiver, which
 * owns the actual registration.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.MonitorRegistrable;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;

public class WifiDisconnectedReceiver extends BaseMonitorReceiver implements
    Monitor, MonitorRegistrable {
  private static final class WifiDisconnectedReceiverHolder {
    private static final WifiDisconnectedReceiver INSTANCE = new WifiDisconnectedReceiver();
  }

  public static WifiDisconnectedReceiver getInstance() {
    return WifiDisconnectedReceiverHolder.INSTANCE;
  }

  @Override
  protected final void onIntentReceived(Intent intent) {
    // The intent is not read; the change of connection state is itself the event.
    RoutineService.forwardEvent(RoutineEvent.WIFI_DISCONNECTED);
  }

  @Override
  protected final void onStartMonitoring() {
    WifiChangeReceiver.getInstance().startMonitoring();
  }

  @Override
  protected final void onStopMonitoring() {
    WifiChangeReceiver.getInstance().stopMonitoring();
  }
}
