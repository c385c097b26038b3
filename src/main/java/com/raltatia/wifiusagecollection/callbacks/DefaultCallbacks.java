/*
 * A no-op implementation of both hooks. Initialization does nothing, and any OkHttp client passed
 * to configure is left as it was.
 */
package com.raltatia.wifiusagecollection.callbacks;

import okhttp3.OkHttpClient;

import android.content.Context;

public class DefaultCallbacks implements CollectionCallbacks {
    @Override
    public void initialize(Context ctx) {
        // Do nothing
    }

    @Override
    public void configure(OkHttpClient client) {
        // Do nothing
    }
}
