/*
 * Pairs a Hotspot2 item with an int count; the item is fixed once constructed, while setCount
 * overwrites the count in place.
 */
package com.raltatia.wifi.models;

import com.raltatia.wifi.data.Hotspot2;

public class ItemCount
{
  private Hotspot2 item;
  private int count;

  public ItemCount(Hotspot2 item, int count)
  {
    this.item = item;
    this.count = count;
  }

  public Hotspot2 getItem()
  {
    return item;
  }

  public int getCount()
  {
    return count;
  }

  public void setCount(int count)
  {
    this.count = count;
  }
}
