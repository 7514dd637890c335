/*
 * Turns any received intent into LoginCallback.onSuccess; it holds the application's
 * LocalBroadcastManager so the owner can register and unregister it.
 */
package com.fentedex.news.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public final class AuthBroadcastReceiver extends BroadcastReceiver {
     AccountHelper.LoginCallback callback;
     public LocalBroadcastManager broadcastManager;

    public AuthBroadcastReceiver(Activity activity, AccountHelper.LoginCallback callback) {
        broadcastManager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
        this.callback = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // With a null callback, broadcasts are ignored.
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
