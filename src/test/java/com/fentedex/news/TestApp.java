package com.fentedex.news;

import com.fentedex.news.network.StubBackend;

/**
 * The Application under Robolectric: points the app at the stub backend before App.onCreate, so no
 * run ever reaches the hosts the code names.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        StubBackend.point(this);
        super.onCreate();
    }
}
