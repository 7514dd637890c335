package com.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for an install-referrer tracking SDK's receiver that no registry serves: it keeps the
 * referrer of an {@code com.android.vending.INSTALL_REFERRER} broadcast in its own preferences
 * ("tracking", key "referrer"), where such an SDK would read it to attribute the install.
 */
public class TrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            context.getSharedPreferences("tracking", Context.MODE_PRIVATE).edit().putString("referrer", referrer).apply();
        }
    }
}
