/*
 * Holds only the context and asks ConnectivityManager on each call, so the answer reflects the
 * network at that moment. No active network, or one that is not yet connected, gives false.
 */
package com.seldevan.scancard.billing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network. The system service is read only when asked,
 * so it can be created before the activity has a base context.
 */
public class NetworkChecker {
    private final Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
