/*
 * Holds one shared CollectionCallbacks, a DefaultCallbacks created once when the class loads, for
 * app-wide use.
 */
package com.raltatia.wifi;

import com.raltatia.wifiusagecollection.callbacks.CollectionCallbacks;
import com.raltatia.wifiusagecollection.callbacks.DefaultCallbacks;

public final class AnalyticsHolder {

    public static final CollectionCallbacks analyticsLogger = new DefaultCallbacks();

}
