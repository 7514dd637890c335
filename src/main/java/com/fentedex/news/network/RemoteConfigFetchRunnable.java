/*
 * Starts an asynchronous Firebase Remote Config fetch. Once the fetch completes, it activates the
 * fetched values and copies the httpdns flag into the shared IpCacheDns.
 */
package com.fentedex.news.network;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public final class RemoteConfigFetchRunnable implements Runnable {

    final IpCacheDns ipCacheDns;

    public RemoteConfigFetchRunnable(IpCacheDns ipCacheDns) {
        this.ipCacheDns = ipCacheDns;
    }

    @Override
    public final void run() {
        // 拉取远程配置并更新httpdns开关
        FirebaseRemoteConfig.getInstance().fetch()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The listener runs whether the fetch succeeded or failed, so the flag is
                        // read from whatever configuration is active after this activation
                        // attempt.
                        FirebaseRemoteConfig.getInstance().activateFetched();
                        ipCacheDns.httpDnsEnabled = FirebaseRemoteConfig.getInstance().getBoolean("httpdns");
                    }
                });
    }
}
