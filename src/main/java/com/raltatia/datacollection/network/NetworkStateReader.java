package com.raltatia.datacollection.network;

import android.content.Context;

import com.raltatia.datacollection.storage.NetworkState;

/**
 * Reads the type and subtype of the active network.
 */
public class NetworkStateReader {

    public NetworkStateReader() {
    }

    int[] read(Context context) {
        NetworkState.getInstance(context);
        return NetworkState.getNetworkTypeAndSubtype();
    }
}
