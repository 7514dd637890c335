package com.netease.mam.agent.android.instrumentation;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the NetEase MAM agent's OkHttp 3 instrumentation: builds the client as given,
 * adding no monitoring interceptors.
 */
public final class OkHttp3Instrumentation {

    private OkHttp3Instrumentation() {
    }

    public static OkHttpClient init() {
        return new OkHttpClient();
    }

    public static OkHttpClient build(OkHttpClient.Builder builder) {
        return builder.build();
    }
}
