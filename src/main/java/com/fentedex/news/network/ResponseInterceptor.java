package com.fentedex.news.network;

import com.fentedex.news.App;
import com.fentedex.news.util.NetworkUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * While the device has no network, GET calls are answered from the HTTP cache only (504 when the
 * cache holds nothing for them), so lists the user has seen still load offline.
 */
public final class ResponseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if ("GET".equals(request.method()) && !NetworkUtils.isNetworkConnected(App.context)) {
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
        }
        return chain.proceed(request);
    }
}
