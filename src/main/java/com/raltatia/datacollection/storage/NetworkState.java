/*
 * Process-wide queries on the active network connection. getInstance must be called with a Context
 * before the static queries, because it sets the shared ConnectivityManager that they read.
 */
package com.raltatia.datacollection.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkState {
    private static NetworkState instance;
    private static ConnectivityManager connectivityManager;

    /**
     * The context is read only on the first call; later calls return the existing instance
     * unchanged.
     */
    public static NetworkState getInstance(Context context) {
        if(instance == null) {
            instance = new NetworkState();
            connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return instance;
    }

    private NetworkState() {}

    /**
     * Returns {type, subtype}, with -1 in both slots when there is no active network.
     */
    public static int[] getNetworkTypeAndSubtype() {
        NetworkInfo networkInfo= connectivityManager.getActiveNetworkInfo();
        int type =  networkInfo != null ? networkInfo.getType() : -1;
        int subType = networkInfo != null ? networkInfo.getSubtype() : -1;
        return new int[]{type, subType};
    }

    public static boolean isConnected() {
        NetworkInfo networkInfo= connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
