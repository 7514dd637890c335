/*
 * Tests the SDK's network instrumentation against a real OkHttp call and against hostname lookups.
 * The OkHttp test drives the instrumentation hooks from an EventListener and around execute, so
 * they run at the points of the call where the instrumentation would run them, then drains the
 * worker and reads the first "url" event from the in-memory report. The DNS test checks that a
 * lookup of a monitored host is reported with its resolved address and that a direct DNS entry
 * decides what a name resolves to.
 */
package com.netease.tech.analysis.instrument;

import android.app.Application;

import com.netease.tech.analysis.Collector;
import com.netease.tech.analysis.MobileAnalysis;
import com.netease.tech.analysis.benchmark.BenchmarkReporter;
import com.netease.tech.analysis.dispatch.EventHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkInstrumentationTest {

    @Before
    public void setUp() throws Exception {
        // No server is started at this host; the events are read from the in-memory report rather
        // than from uploads.
        Collector.startSdk(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/");
    }

    @Test
    public void okHttpCallBecomesAnHttpEventWithItsSizes() throws Exception {
        // A local server on a free port; its handler drains the request body before replying.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/article", exchange -> {
            while (exchange.getRequestBody().read() != -1) {
            }
            // "twenty bytes of body" is 20 UTF-8 bytes, the response size the event must report as
            // "rps".
            byte[] reply = "twenty bytes of body".getBytes("utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/article";
        // the client with the calls the instrumentation weaves into OkHttp, at the same moments
        OkHttpClient client = new OkHttpClient.Builder().eventListener(new EventListener() {
            @Override
            public void requestHeadersStart(Call call) {
                // The request is handed over when its headers start, so the instrumentation can
                // see URL and body.
                OkHttp3Instrumentation.writeRequestHeaders(null, true, null, call.request());
            }

            @Override
            public void requestBodyEnd(Call call, long byteCount) {
                // The request is marked finished once the body has been sent.
                OkHttp3Instrumentation.finishRequest(null, false, null);
            }

            @Override
            public void responseHeadersStart(Call call) {
                OkHttp3Instrumentation.readResponseHeaders(null, false, null);
            }
        }).build();
        Call call = client.newCall(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("text/plain"), "ten bytes!")).build());
        // The two calls bracket execute: true with no response before it, false with the response
        // after it.
        OkHttp3Instrumentation.getResponseWithInterceptorChain(null, true, call);
        Response response = call.execute();
        OkHttp3Instrumentation.getResponseWithInterceptorChain(response, false, call);
        response.close();
        server.stop(0);
        // Advances the worker's clock by three seconds so delayed tasks queued by the
        // instrumentation also run.
        shadowOf(EventHandler.getInstance().getLooper()).idleFor(Duration.ofSeconds(3));

        // The first "url" event must carry the URL as "n", the status as "c" and the two body
        // sizes.
        JSONObject event = BenchmarkReporter.getInstance().getReport().getJSONArray("url").getJSONObject(0);
        assertEquals(url, event.getString("n"));
        assertEquals(200, event.getInt("c"));
        assertEquals(10, event.getInt("rqs"));
        assertEquals(20, event.getInt("rps"));
    }

    @Test
    public void monitoredLookupIsReportedAndDirectDnsOverridesTheResolver() throws Exception {
        // setMonitorDnsHosts returns an object on which the direct entry for "collector.test" is
        // submitted.
        MobileAnalysis.getInstance().setMonitorDnsHosts(Collections.singleton("localhost"))
                .submitDirectDns("collector.test", "127.0.0.1");

        // A lookup of a monitored host goes through the instrumentation and is queued as a "dns"
        // event, which the drain then writes to the report.
        InetAddress local = InetAddressInstrumentation.getByName("localhost");
        Collector.idle();

        JSONObject dns = BenchmarkReporter.getInstance().getReport().getJSONArray("dns").getJSONObject(0);
        assertEquals("localhost", dns.getString("host"));
        // The reported "dp" is the address the lookup returned.
        assertEquals(local.getHostAddress(), dns.getString("dp"));
        // The direct entry sets the address of "collector.test".
        assertEquals("127.0.0.1", InetAddressInstrumentation.getByName("collector.test").getHostAddress());
    }
}
