package com.raltatia.datacollection.network;

import a.w;

/**
 * Leaves the client as built.
 */
public class DefaultClientWrapper implements ClientWrapper {
    @Override
    public w wrap(w client) {
        return client;
    }
}
