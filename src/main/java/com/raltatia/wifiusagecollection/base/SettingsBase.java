/*
 * Flags shared by settings subclasses; null means not yet loaded or set.
 */
package com.raltatia.wifiusagecollection.base;

public abstract class SettingsBase {
  protected Boolean scanEnabled = null;
  protected Boolean measuringEnabled = null;
}
