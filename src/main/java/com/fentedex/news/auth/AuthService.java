/*
 * Bound service that returns the binder of an AccountAuthenticator created in onCreate, which runs
 * before onBind.
 */
package com.fentedex.news.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class AuthService extends Service {
    @Override public void onCreate() {
        super.onCreate();
        authenticator = new AccountAuthenticator(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    private AccountAuthenticator authenticator;
}
