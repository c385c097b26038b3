/*
 * Stores a WifiConfiguration given at construction in a private field with no accessor.
 */
package com.raltatia.wifi.models.config;

import android.net.wifi.WifiConfiguration;

public class WifiConfigWrapper
{
  private WifiConfiguration config;

  public WifiConfigWrapper(WifiConfiguration config)
  {
    this.config = config;
  }
}
