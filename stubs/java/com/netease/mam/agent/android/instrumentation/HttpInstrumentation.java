package com.netease.mam.agent.android.instrumentation;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for the NetEase MAM agent's URLConnection instrumentation: hands the call on to
 * {@code url.openConnection()} without timing it.
 */
public final class HttpInstrumentation {

    private HttpInstrumentation() {
    }

    public static URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}
