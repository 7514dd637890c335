/*
 * Holds one shared OkHttpClient in a volatile static field.
 */
package com.fentedex.news.network;

import okhttp3.OkHttpClient;

public final class OkHttpHolder {
    static volatile OkHttpClient client;
}
