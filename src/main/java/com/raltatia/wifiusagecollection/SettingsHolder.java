package com.raltatia.wifiusagecollection;

import com.raltatia.wifiusagecollection.callbacks.CollectionCallbacks;
import com.raltatia.wifiusagecollection.callbacks.DefaultCallbacks;

/**
 * Static holder for the settings callbacks of the library.
 */
public final class SettingsHolder
{
    /**
     * Shared settings callbacks, initialized by {@link SettingsManager#getInstance(android.content.Context)}.
     */
    public static final CollectionCallbacks settings = new DefaultCallbacks();
}
