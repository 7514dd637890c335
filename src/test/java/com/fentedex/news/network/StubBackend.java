package com.fentedex.news.network;

import android.content.Context;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import stubserver.StubServer;

/**
 * JUnit rule for Robolectric tests that reach the backend: starts the stub server (stubs/server)
 * once per class loader, puts its data back to the seed before each test and points the app at
 * it through the "project_mode" prefs: "host" (the API host ApiFactory reads on first use) and
 * "httpdns" (the HTTP-DNS server IpCacheDns asks). Use it in every test that makes the app call
 * the network, as {@code @Rule public final StubBackend backend = new StubBackend();}.
 */
public final class StubBackend extends ExternalResource {
    private static StubServer server;

    /** The running server, started on a free port on first use. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = new StubServer().start(0);
            } catch (IOException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        return server;
    }

    /**
     * Points an app context at the server. A rule runs after Application.onCreate; should the
     * Application come to use the network there, call this from a test Application's onCreate
     * before super.onCreate() (Robolectric takes com.fentedex.news.TestApp for App by itself).
     */
    public static void point(Context context) {
        StubServer stub = server();
        context.getSharedPreferences("project_mode", Context.MODE_PRIVATE).edit()
                .putString("host", stub.host())
                .putString("httpdns", stub.httpDnsServer())
                .commit();
    }

    @Override
    protected void before() {
        server().reset();
        point(RuntimeEnvironment.getApplication());
    }

    /** The last SMS code the server sent to a phone (what the user reads off the SMS). */
    public String smsCode(String phone) {
        return server().smsCode(phone);
    }

    /** Ends every access token, so the next signed-in call gets 401 and the app must refresh. */
    public void expireAccessTokens() {
        server().expireAccessTokens();
    }

    /** What the monitoring SDK uploaded to one collector path ("cdp", "pfm", ...), unzipped. */
    public List<String> uploads(String path) {
        return server().uploads(path);
    }

    /** The reports the app sent (contentQuery/report) in this test, as JSON. */
    public List<String> reports() {
        return server().reports();
    }

    /** The base URL the app calls: https://127.0.0.1:port/api/. */
    public String baseUrl() {
        return "https://" + server().host() + "/api/";
    }
}
