/*
 * Stores a WifiConfiguration in a private field that no method reads.
 */
package com.raltatia.wifi.models.config;

import android.net.wifi.WifiConfiguration;

public class WifiConfigHolder
{
  private WifiConfiguration config;

  public WifiConfigHolder(WifiConfiguration config)
  {
    this.config = config;
  }
}
