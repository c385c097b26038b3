package com.raltatia.datacollection.network;

import android.content.Context;

/**
 * The active network when a speed test starts, as ConnectivityManager types (-1 when none).
 */
public class ConnectionInfo {
    private final Context context;
    private final NetworkStateReader reader;

    public ConnectionInfo(Context context, NetworkStateReader reader) {
        this.context = context;
        this.reader = reader;
    }

    public int getNetworkType() {
        return reader.read(context)[0];
    }

    public int getNetworkSubtype() {
        return reader.read(context)[1];
    }
}
