package com.raltatia.datacollection.config;

import android.content.Context;

/**
 * Makes the given config the process-wide one before any routine work.
 */
public class SdkInitializer {
    private final Context context;
    private final SdkConfig config;

    public SdkInitializer(Context context, SdkConfig config) {
        this.context = context;
        this.config = config;
    }

    public void initialize() {
        ConfigHolder.getInstance().apply(config);
    }
}
