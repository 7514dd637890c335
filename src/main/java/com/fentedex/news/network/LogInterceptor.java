/*
 * Times each call from just before it is passed down the chain until a response or an IOException
 * comes back. It logs the outcome and passes it on unchanged.
 */
package com.fentedex.news.network;

import com.fentedex.news.util.log.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Writes one line per call to the app log: method, url, HTTP code (or the failure) and duration.
 */
public final class LogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // nanoTime measures elapsed time independent of wall-clock changes; the figure ends when
        // proceed returns, before the caller reads the body.
        long start = System.nanoTime();
        try {
            Response response = chain.proceed(request);
            Logger.log(request.method() + " " + request.url() + " " + response.code() + " "
                    + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + "ms");
            return response;
        } catch (IOException e) {
            Logger.log(request.method() + " " + request.url() + " failed " + e + " "
                    + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + "ms");
            // The exception is rethrown after logging, so callers still see the failure.
            throw e;
        }
    }
}
