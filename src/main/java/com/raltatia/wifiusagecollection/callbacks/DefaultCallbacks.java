/*
 * Implements both hooks as no-ops, for callers that need a CollectionCallbacks that does no setup
 * or configuration.
 */
package com.raltatia.wifiusagecollection.callbacks;

import a.w;

import android.content.Context;

public class DefaultCallbacks implements CollectionCallbacks {
    @Override
    public void initialize(Context ctx) {
        // Do nothing
    }

    @Override
    public void configure(w client) {
        // Do nothing
    }
}
