package com.raltatia.wifi.models;

/**
 * A group of paid hotspots in the filter list: its name, whether it is selected, its place-type
 * icon and its Wi-Fi type.
 */
public class PaidHotspotGroup {
    public String name;
    public boolean selected;
    public int icon;
    public String wifiType;
}
