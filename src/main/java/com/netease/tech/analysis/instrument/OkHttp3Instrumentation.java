/*
 * Hooks for OkHttp 3 that stamp each stage of a call on the current thread's EventTracer event:
 * call start with its URL (trace 1), request headers written (8), request finished (9), response
 * headers read (10), body consumed or closed (11), and the final result (12), which sends the
 * event. The event is thread-local, so stages join up only when they run on the thread that
 * started the call. Hooks with a superCall flag act only when it is false, except
 * writeRequestHeaders.
 */
package com.netease.tech.analysis.instrument;

import com.netease.tech.analysis.log.Logger;
import com.netease.tech.analysis.stream.CountingInputStream;
import com.netease.tech.analysis.trace.EventTracer;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttp3Instrumentation {

  @SuppressWarnings("unused")
  public static InputStream byteStream(InputStream byteStream) {
    // An existing CountingInputStream is returned as is, so a stream passed through twice is not
    // wrapped twice.
    return byteStream instanceof CountingInputStream ? byteStream : new CountingInputStream(byteStream);
  }

  @SuppressWarnings("unused")
  public static byte[] bytes(byte[] bytes) {
    // Type 11 with one int argument also stores the byte count as fallback bits; a null array
    // counts as 0.
    EventTracer.getInstance().trace(11, bytes == null ? 0 : bytes.length);
    return bytes;
  }

  @SuppressWarnings("unused")
  public static void close(Object hookObj, boolean superCall, ResponseBody body) {
    if (!superCall) {
      // No extra arguments are passed, so only the response end time is stamped and the fallback
      // bits keep their value.
      EventTracer.getInstance().trace(11);
    }
  }

  @SuppressWarnings("unused")
  public static void finishRequest(Object hookObj, boolean superCall, Object arg) {
    if (!superCall) {
      EventTracer.getInstance().trace(9);
    }
  }

  @SuppressWarnings("unused")
  public static void getResponseWithInterceptorChain(Response response, boolean start, Call call) {
    if (start) {
      if (call.request() != null && call.request().url() != null) {
        EventTracer.getInstance().trace(1, call.request().url().toString());
      }
    } else {
      if (response != null) {
        int responseCode = response.code();
        String message = response.message();
        // -1 marks a size as unknown, and EventTracer leaves such a size unset. Each try falls
        // back to -1 when the request or response body is absent or contentLength throws.
        long requestSize = -1;
        long responseSize = -1;

        try {
          requestSize = response.request().body().contentLength();
        } catch (Exception e) { /* ignore */ }

        try {
          responseSize = response.body().contentLength();
        } catch (Exception e) { /* ignore */ }

        EventTracer.getInstance().trace(12, responseCode, message, requestSize, responseSize);
      }
    }
  }

  @SuppressWarnings("unused")
  public static void getResponseWithInterceptorChain(Response response, boolean start, Call call, boolean forWebSocket) {
    if (start) {
      if (call.request() != null && call.request().url() != null) {
        EventTracer.getInstance().trace(1, call.request().url().toString());
      } else {
        Logger.error("OkHttp3Instrumentation", "call=%s", call);
      }
    } else {
      if (response != null) {
        int responseCode = response.code();
        String message = response.message();
        long requestSize = -1;
        long responseSize = -1;

        try {
          requestSize = response.request().body().contentLength();
        } catch (Exception e) { /* ignore */ }

        try {
          responseSize = response.body().contentLength();
        } catch (Exception e) { /* ignore */ }

        EventTracer.getInstance().trace(12, responseCode, message, requestSize, responseSize);
      }
    }
  }

  @SuppressWarnings("unused")
  public static void readResponseHeaders(Response.Builder builder, boolean superCall, Object arg) {
    if (!superCall) {
      EventTracer.getInstance().trace(10);
    }
  }

  @SuppressWarnings("unused")
  public static void readResponseHeaders(Response.Builder builder, boolean superCall, Object arg, boolean forWebSocket) {
    if (!superCall) {
      EventTracer.getInstance().trace(10);
    }
  }

  @SuppressWarnings("unused")
  public static void writeRequestHeaders(Object hookObj, boolean superCall, Object arg, Request request) {
    // This hook stamps only when superCall is true, unlike the other superCall hooks here.
    if (superCall) {
      EventTracer.getInstance().trace(8);
    }
  }
}
