/*
 * Keeps a WifiConfiguration passed to the constructor and returns that same reference from
 * getConfig.
 */
package com.raltatia.wifi.models.config;

import android.net.wifi.WifiConfiguration;

public class WifiConfigAccessor
{
  private WifiConfiguration config;

  public WifiConfigAccessor(WifiConfiguration config)
  {
    this.config = config;
  }

  public WifiConfiguration getConfig()
  {
    return this.config;
  }
}
