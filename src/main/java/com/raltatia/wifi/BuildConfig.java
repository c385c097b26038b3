package com.raltatia.wifi;

import com.raltatia.wifiusagecollection.config.CollectionConfig;
import com.raltatia.wifiusagecollection.config.DefaultCollectionConfig;

public final class BuildConfig {

    public static final CollectionConfig implementation = new DefaultCollectionConfig();
}
