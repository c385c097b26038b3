package com.raltatia.datacollection.network;

import a.w;

/**
 * Decorates the shared HTTP client.
 */
public interface ClientWrapper {
    w wrap(w client);
}
