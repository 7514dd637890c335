/*
 * Creates one Retrofit instance for the app in a static initializer, using a host from the
 * project_mode preferences or a fallback, and creates service proxies from it. The OkHttp client
 * is taken from OkHttpHolder when one is already set there; otherwise it is built here and stored
 * there for reuse. App.context must be ready before this class is first used, because setup reads
 * preferences and the cache directory.
 */
package com.fentedex.news.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.util.CacheUtils;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public abstract class ApiFactory {

    public static String host;

    private static volatile Retrofit retrofit;

    static {
        SharedPreferences pref = App.context.getSharedPreferences("project_mode", Context.MODE_PRIVATE);
        String host = pref.getString("host", null);
        if (TextUtils.isEmpty(host)) {
            host = "www.app-backend.example";
        }
        ApiFactory.host = host;
        // Retrofit rejects a base URL that does not end in a slash, hence the trailing slash in
        // /api/.
        final String BASE_URL = "https://" + host + "/api/";
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(BASE_URL);
        if (OkHttpHolder.client == null) {
            // Application interceptors run on each request in the order they were added. The
            // network interceptor runs later, and only for calls that reach the network. The
            // connect timeout is 20 s; read and write timeouts are 30 s.
            OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder()
                    .dns(IpCacheDns.getInstance())
                    .addNetworkInterceptor(new NetworkInterceptor())
                    .cache(new Cache(App.context.getCacheDir(), CacheUtils.calculateCacheSize(App.context.getCacheDir())))
                    .followRedirects(true)
                    .connectTimeout(20L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS)
                    .authenticator(new TokenAuthenticator())
                    .cookieJar(new WebViewCookieJar())
                    .eventListenerFactory(TimingEventListener.factory)
                    .addInterceptor(new HeaderInterceptor2())
                    .addInterceptor(new ParamsInterceptor())
                    .addInterceptor(new ResponseInterceptor())
                    .addInterceptor(new LogInterceptor())
                    .addInterceptor(new ErrorInterceptor());
            // The client is built through the APM instrumentation
            OkHttpHolder.client = !(okhttpBuilder instanceof OkHttpClient.Builder) ? okhttpBuilder.build()
                    : OkHttp3Instrumentation.build(okhttpBuilder);
        }
        // Scalars is registered before Gson because Retrofit tries converters in order, and Gson
        // would otherwise take String bodies too.
        retrofit = builder
                .client(OkHttpHolder.client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * retrofit is set by the time this can run, because class initialization completes first. Each
     * call returns a new proxy for the given interface.
     */
    public static <T> T createService(Class<T> serviceClass) {
        return retrofit.create(serviceClass);
    }

}
