/*
 * Hooks for setup with an Android context and for adjusting an OkHttp client before it is used.
 */
package com.raltatia.wifiusagecollection.callbacks;

import okhttp3.OkHttpClient;

import android.content.Context;

public interface CollectionCallbacks {
    void initialize(Context ctx);
    void configure(OkHttpClient client);
}
