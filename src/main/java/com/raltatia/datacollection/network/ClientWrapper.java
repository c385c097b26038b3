package com.raltatia.datacollection.network;

import okhttp3.OkHttpClient;

/**
 * Decorates the shared HTTP client.
 */
public interface ClientWrapper {
    OkHttpClient wrap(OkHttpClient client);
}
