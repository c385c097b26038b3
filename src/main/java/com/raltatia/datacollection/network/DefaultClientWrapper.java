package com.raltatia.datacollection.network;

import okhttp3.OkHttpClient;

/**
 * Leaves the client as built.
 */
public class DefaultClientWrapper implements ClientWrapper {
    @Override
    public OkHttpClient wrap(OkHttpClient client) {
        return client;
    }
}
