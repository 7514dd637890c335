package com.fentedex.news.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Lets the HTTP cache keep every successful GET answer, whatever caching headers the server sent:
 * it is stored but revalidated on every online call (max-age=0), so the cache only serves it when
 * the network fails or the device is offline.
 */
public final class NetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if ("GET".equals(chain.request().method()) && response.isSuccessful()) {
            return response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=0")
                    .build();
        }
        return response;
    }
}
