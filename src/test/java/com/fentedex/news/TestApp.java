package com.fentedex.news;

import com.fentedex.news.network.StubBackend;

/**
 * The Application under Robolectric: points the app at the stub backend before App.onCreate, so no
 * run ever reaches the hosts the code names. Each test starts like a new process: the crash
 * handlers that earlier tests' starts installed are dropped before this start installs its own.
 */
public class TestApp extends App {
    private static final Thread.UncaughtExceptionHandler PROCESS_HANDLER =
            Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void onCreate() {
        Thread.setDefaultUncaughtExceptionHandler(PROCESS_HANDLER);
        StubBackend.point(this);
        super.onCreate();
    }
}
