package com.raltatia.wifi.models;

/**
 * A place type in the filter list: its title, whether it is selected and its icons (one or
 * three).
 */
public class PlaceType {
    public String title;
    public boolean selected;
    public int[] iconIds;
}
