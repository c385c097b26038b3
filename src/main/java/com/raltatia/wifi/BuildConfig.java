package com.raltatia.wifi;

import com.raltatia.wifiusagecollection.callbacks.CollectionCallbacks;
import com.raltatia.wifiusagecollection.callbacks.DefaultCallbacks;

public final class BuildConfig {

    public static final CollectionCallbacks implementation = new DefaultCallbacks();
}
