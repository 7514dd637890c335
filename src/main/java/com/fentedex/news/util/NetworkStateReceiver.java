package com.fentedex.news.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Keeps the current connectivity in one flag, so screens can refuse a request up front when the
 * device is offline. App registers it for connectivity changes at start-up.
 */
public final class NetworkStateReceiver extends BroadcastReceiver {

    private static final NetworkStateReceiver instance = new NetworkStateReceiver();

    /** Whether the device has a connected network, as of the last change. */
    public volatile boolean connected = true;

    private boolean registered;

    public static NetworkStateReceiver getInstance() {
        return instance;
    }

    /** Reads the state now and follows it from then on. */
    @SuppressWarnings("deprecation")
    public synchronized void register(Context context) {
        connected = NetworkUtils.isNetworkConnected(context);
        if (!registered) {
            context.getApplicationContext().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        connected = NetworkUtils.isNetworkConnected(context);
    }
}
