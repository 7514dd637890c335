/*
 * Records the phases of each OkHttp call in two ways. A per-call timeline string is written to the
 * log when the call ends or fails, and phase durations are sent as analytics events named after
 * the detailed network type. The factory gives every call a fresh listener with its own id,
 * wrapped by the Mam agent's listener, so the start-time fields are never shared between calls.
 * Each start callback stores a wall-clock time that the matching end callback subtracts. Timeline
 * offsets instead come from the nanoTime taken when the listener is created.
 */
package com.fentedex.news.network;

import android.support.annotation.Nullable;

import com.fentedex.news.analytics.AnalyticsHelper;
import com.fentedex.news.util.NetworkUtils;
import com.fentedex.news.util.log.Logger;
import com.netease.mam.agent.http.okhttp3.MamSingleEventListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public final class TimingEventListener extends EventListener {

    static {
        // Runs once, when the class first loads and before any listener exists.
        Logger.reset();
    }

    /**
     * Ids start at 1 and come from an AtomicLong, so concurrent calls on different threads still
     * get distinct ids.
     */
    public static final Factory factory = new Factory() {
        final AtomicLong nextCallId = new AtomicLong(1L);

        @Override
        public EventListener create(Call call) {
            long callId = nextCallId.getAndIncrement();
            return MamSingleEventListener.createMamEventListener(new TimingEventListener(callId, call.request().url(), System.nanoTime()));
        }
    };

    private StringBuilder timeline;
    private final long callId;
    /**
     * Taken when the factory builds the listener, before callStart, so timeline offsets include
     * any gap between creation and the call starting.
     */
    private final long startNanos;

    private long callStartTime;
    private long dnsStartTime;
    private long connectStartTime;
    private long secureConnectStartTime;
    private long requestHeadersStartTime;

    public TimingEventListener(long callId, HttpUrl url, long startNanos) {
        this.callId = callId;
        this.startNanos = startNanos;
        StringBuilder builder = new StringBuilder(url.toString());
        timeline = builder.append(" ").append(callId).append(":");
    }

    private void recordEvent(String name) {
        long elapsedNanos = System.nanoTime() - startNanos;
        // Each entry is in seconds with three decimals; for example, 15,400,000 ns gives
        // "0.015-dnsStart;". Locale.CHINA fixes the decimal separator as a dot.
        timeline.append(String.format(Locale.CHINA, "%.3f-%s", elapsedNanos / 1000000000d, name)).append(";");
        // Only these two terminal events flush the timeline, so a call that ends neither way is
        // never logged.
        if (name.equalsIgnoreCase("callEnd") || name.equalsIgnoreCase("callFailed")) {
            Logger.log(timeline.toString());
        }
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        callStartTime = System.currentTimeMillis();
        recordEvent("callStart");
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        dnsStartTime = System.currentTimeMillis();
        recordEvent("dnsStart");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        // Every duration metric uses the event name "net_s_" plus the network type, with the phase
        // as the key and milliseconds as the value.
        AnalyticsHelper.logEvent("net_s_" + NetworkUtils.getDetailedNetworkType(),
                "dns", System.currentTimeMillis() - dnsStartTime);
        recordEvent("dnsEnd");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        // Overwritten on every connection attempt, so when routes are retried, connectEnd and
        // connectFailed measure only the latest attempt.
        connectStartTime = System.currentTimeMillis();
        recordEvent("connectStart");
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        secureConnectStartTime = System.currentTimeMillis();
        recordEvent("secureConnectStart");
    }

    @Override
    public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        AnalyticsHelper.logEvent("net_s_" + NetworkUtils.getDetailedNetworkType(),
                "ssl", System.currentTimeMillis() - secureConnectStartTime);
        recordEvent("secureConnectEnd");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        AnalyticsHelper.logEvent("net_s_" + NetworkUtils.getDetailedNetworkType(),
                "connect", System.currentTimeMillis() - connectStartTime);
        recordEvent("connectEnd");
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // Failed attempts are reported under their own key, so they do not mix with successful
        // connect times.
        AnalyticsHelper.logEvent("net_s_" + NetworkUtils.getDetailedNetworkType(),
                "connect_error", System.currentTimeMillis() - connectStartTime);
        recordEvent("connectFailed");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        recordEvent("connectionAcquired");
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        recordEvent("connectionReleased");
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        requestHeadersStartTime = System.currentTimeMillis();
        recordEvent("requestHeadersStart");

    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        recordEvent("requestHeadersEnd");
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        recordEvent("requestBodyStart");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        recordEvent("requestBodyEnd");
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        // Time to first byte: from the start of writing request headers to the start of reading
        // response headers, so it spans any request body upload.
        AnalyticsHelper.logEvent("net_s_" + NetworkUtils.getDetailedNetworkType(),
                "TTFB", System.currentTimeMillis() - requestHeadersStartTime);
        recordEvent("responseHeadersStart");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        recordEvent("responseHeadersEnd");
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        recordEvent("responseBodyStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        recordEvent("responseBodyEnd");
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        // Whole-call time measured from callStart; a failed call reports the same span under
        // callFailed instead.
        AnalyticsHelper.logEvent("net_s_" + NetworkUtils.getDetailedNetworkType(),
                "call", System.currentTimeMillis() - callStartTime);
        recordEvent("callEnd");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        AnalyticsHelper.logEvent("net_s_" + NetworkUtils.getDetailedNetworkType(),
                "callFailed", System.currentTimeMillis() - callStartTime);
        recordEvent("callFailed");
    }
}
