/*
 * Wraps one Hotspot2 in a final field, returned as is by getScanResult.
 */
package com.raltatia.wifi.models.config;

import com.raltatia.wifi.data.Hotspot2;

public class ScanResultHolder
{
  private final Hotspot2 scanResult;

  public ScanResultHolder(Hotspot2 scanResults)
  {
    this.scanResult = scanResults;
  }

  public Hotspot2 getScanResult()
  {
    return scanResult;
  }
}
