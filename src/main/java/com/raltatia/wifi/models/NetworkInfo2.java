/*
 * Describes one network by ssid, bssid, rssi and channel; values are collected in
 * NetworkInfoBuilder and fixed into final fields when build passes the builder to the private
 * constructor.
 */
package com.raltatia.wifi.models;

public class NetworkInfo2
{
  private final String ssid;
  private final int rssi;
  private final int channel;
  private final String bssid;

  private NetworkInfo2(NetworkInfoBuilder builder)
  {
    this.ssid = builder.ssid;
    this.rssi = builder.rssi;
    this.channel = builder.channel;
    this.bssid = builder.bssid;
  }

  public String getSsid()
  {
    return ssid;
  }

  public int getRssi()
  {
    return rssi;
  }

  public int getChannel()
  {
    return channel;
  }

  public String getBssid()
  {
    return bssid;
  }

  public static class NetworkInfoBuilder
  {
    private String ssid;
    private String bssid;
    /**
     * Only ssid and bssid have setters, so rssi and channel keep this -1 in every built object.
     */
    private int rssi = -1;
    private int channel = -1;

    public NetworkInfo2 build()
    {
      return new NetworkInfo2( this );
    }

    public NetworkInfoBuilder setSsid( String ssid )
    {
      this.ssid = ssid;
      return this;
    }

    public NetworkInfoBuilder setBssid( String bssid )
    {
      this.bssid = bssid;
      return this;
    }
  }
}
