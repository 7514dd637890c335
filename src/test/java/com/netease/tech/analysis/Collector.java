/*
 * Runs an in-process HTTP server on the loopback address that the SDK under test uploads to. Every
 * request body is gunzipped, parsed as JSON and recorded with its path in two parallel lists, and
 * the reply comes from a per-path map that tests may fill before triggering uploads. The static
 * helpers reset the SDK singleton and its feature switches, so each test starts as on a fresh
 * process, and drain the SDK's worker looper, so queued uploads run before the assertions. A
 * collector is built before startSdk so its host can be passed in, and stopped when the test is
 * done.
 */
package com.netease.tech.analysis;

import android.app.Application;

import com.netease.tech.analysis.benchmark.BenchmarkReporter;
import com.netease.tech.analysis.config.FeatureSwitches;
import com.netease.tech.analysis.dispatch.EventHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test collector on 127.0.0.1: keeps each upload the SDK posts (path and un-gzipped JSON) and
 * answers with the reply set for the path. Also starts the SDK fresh against it.
 */
public class Collector {

    /**
     * Request paths in arrival order; the handler appends to paths and then to bodies, so index i
     * in both lists is the same upload.
     */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    public final List<JSONObject> bodies = new CopyOnWriteArrayList<>();
    /**
     * Reply body per request path; a path with no entry gets an empty 200 reply.
     */
    public final Map<String, String> replies = new ConcurrentHashMap<>();
    private final HttpServer server;

    public Collector() throws IOException {
        // Port 0 lets the system choose a free port; host() reads the bound port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every upload is expected to be gzipped; a body that does not gunzip or does not
            // parse as JSON ends in the catch and gets a 500 with no body.
            try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                String path = exchange.getRequestURI().getPath();
                paths.add(path);
                bodies.add(new JSONObject(body.toString("utf-8")));
                // An empty reply is sent with length -1, which HttpExchange takes as "no response
                // body", so the write below writes nothing.
                byte[] reply = replies.getOrDefault(path, "").getBytes("utf-8");
                exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
                exchange.getResponseBody().write(reply);
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            }
            // The exchange is closed on both the success path and the error path.
            exchange.close();
        });
        server.start();
    }

    /**
     * The base URL keeps a trailing slash, as the SDK is given it as its host.
     */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The records ("e") of every upload posted to path. */
    public String records(String path) {
        // Joins the string form of each matching body's "e" array; a body without "e" adds the
        // text "null", and no match gives an empty string.
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i).equals(path)) {
                all.append(bodies.get(i).optJSONArray("e"));
            }
        }
        return all.toString();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Starts the SDK as the app does, as on a fresh process: switches off, a new report.
     */
    public static void startSdk(Application app, String host) throws Exception {
        // Reflection clears the singleton's private initialized flag so the following init runs
        // again instead of being skipped.
        java.lang.reflect.Field initialized = MobileAnalysis.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(MobileAnalysis.getInstance(), false);
        // All four switches start off; a test turns on what it needs, or lets the collector's
        // config reply do so.
        FeatureSwitches.memoryTrendEnabled = false;
        FeatureSwitches.bigObjectEnabled = false;
        FeatureSwitches.oomEnabled = false;
        FeatureSwitches.dnsEnabled = false;
        MobileAnalysis.getInstance().init(app, null, "user-1", null, null, host, null);
        // A new report skeleton keeps reports from an earlier test out of this one.
        BenchmarkReporter.getInstance().createReportSkeleton();
    }

    /** Runs what the SDK's worker has queued. */
    public static void idle() {
        // Runs the tasks that are due now on the worker's looper under Robolectric; tasks delayed
        // to a later time stay queued.
        shadowOf(EventHandler.getInstance().getLooper()).idle();
    }
}
