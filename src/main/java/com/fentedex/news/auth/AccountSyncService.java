/*
 * Exposes a sync adapter to the system sync framework through a bound service: onCreate builds the
 * adapter from the application context and onBind returns its binder, so every sync this service
 * handles runs on that one instance.
 */
package com.fentedex.news.auth;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

public class AccountSyncService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        syncAdapter = new SyncAdapter(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    static final class SyncAdapter extends AbstractThreadedSyncAdapter {

        public SyncAdapter(Context context) {
            // Passing true lets the base class answer initialization requests itself by marking
            // the account syncable.
            super(context, true);
        }

        @Override
        public final void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {
            // A sync only notifies observers of StubProvider's URI; account, extras and result go
            // unused, and false keeps the notification from requesting a network sync.
            getContext().getContentResolver().notifyChange(StubProvider.CONTENT_URI, null, false);
        }
    }

    SyncAdapter syncAdapter;
}
