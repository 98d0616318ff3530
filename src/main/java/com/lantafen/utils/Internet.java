/*
 * Answers whether a connection is up at the moment of the call, judged from the connectivity
 * service's active network.
 */
package com.lantafen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class Internet {

    private static final Internet INSTANCE = new Internet();

    public static Internet getInstance() {
        return INSTANCE;
    }

    public boolean internetConnectivity(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, no active network and a network not yet connected all count as
        // offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
