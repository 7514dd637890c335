/*
 * Runs a JDK HttpServer on a loopback port the system picks. Every /api/ request increments hits
 * and answers JSON whose data field is that count, with headers that forbid caching. The
 * OkHttpClient has a 1 MiB disk Cache in a temporary folder, NetworkInterceptor as a network
 * interceptor and ErrorInterceptor as an application interceptor. The tests call it while the
 * server runs, then stop the server and check which calls still get an answer. The config runs a
 * plain Application instead of the one the manifest names.
 */
package com.fentedex.news.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The API client's cache pair (ApiFactory): NetworkInterceptor stores GET answers even when the
 * server forbids it, ErrorInterceptor answers from them when the network fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OfflineCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * Counts requests that reach the server. Each answer carries the count, so a cached answer can
     * be told from a fresh one by its number.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private OkHttpClient client;
    private String base;

    @Before
    public void start() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", exchange -> {
            byte[] body = ("{\"bizCode\":10000,\"data\":" + hits.incrementAndGet() + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.getResponseHeaders().add("Cache-Control", "no-store, no-cache");
            exchange.getResponseHeaders().add("Pragma", "no-cache");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
        // OkHttp runs network interceptors between the cache and the server, so NetworkInterceptor
        // sees each answer before the cache stores it. The application interceptor wraps the whole
        // call, cache included, so ErrorInterceptor sees a failed connection.
        client = new OkHttpClient.Builder()
                .cache(new Cache(folder.newFolder("http"), 1024 * 1024))
                .addNetworkInterceptor(new NetworkInterceptor())
                .addInterceptor(new ErrorInterceptor())
                .build();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String get(String path) throws IOException {
        // try-with-resources closes the response after the body is read.
        try (Response response = client.newCall(new Request.Builder().url(base + path).build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void onlineCallsReachTheServerAndOfflineCallsGetTheLastAnswer() throws IOException {
        // 1 and then 2 show that both online calls reached the server instead of the second being
        // served from the cache.
        assertEquals("{\"bizCode\":10000,\"data\":1}", get("channels"));
        assertEquals("{\"bizCode\":10000,\"data\":2}", get("channels"));
        assertEquals(2, hits.get());

        server.stop(0);
        // With the server down, the third call gets the last stored answer, 2, and hits stays
        // unchanged.
        assertEquals("{\"bizCode\":10000,\"data\":2}", get("channels"));
    }

    @Test
    public void failureWithoutCachedAnswerReachesTheCaller() throws IOException {
        get("channels");
        server.stop(0);
        try {
            get("videos");
            fail("answered without network or cache");
        } catch (ConnectException expected) {
        }
        // A POST to the cached path must fail too, so the stored answer is not given for it.
        Request post = new Request.Builder().url(base + "channels")
                .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build();
        try {
            client.newCall(post).execute();
            fail("POST answered without network");
        } catch (ConnectException expected) {
        }
    }
}
