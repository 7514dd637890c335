package com.fentedex.news.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Lets the HTTP cache keep GET answers the server sends without caching headers: they are stored
 * but revalidated on every online call (max-age=0), so the cache only serves them offline.
 */
public final class NetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if ("GET".equals(chain.request().method()) && response.isSuccessful()
                && response.header("Cache-Control") == null) {
            return response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=0")
                    .build();
        }
        return response;
    }
}
