package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend: one parsed request (method, path below /api/, query, form
 * fields, JSON body, headers) as the handlers of {@link StubServer} read it.
 */
final class Req {
    final String method;
    /** Path below "/api/", e.g. "contentQuery/allChannels". */
    final String path;
    final Map<String, String> query = new HashMap<>();
    final Map<String, String> form = new HashMap<>();
    final String body;
    private final HttpExchange exchange;

    Req(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        String full = exchange.getRequestURI().getRawPath();
        path = full.startsWith("/api/") ? full.substring(5) : full.substring(1);
        parse(exchange.getRequestURI().getRawQuery(), query);
        body = read(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body, form);
        }
    }

    /** A query or form value, query first; null when absent. */
    String param(String name) {
        String value = query.get(name);
        return value != null ? value : form.get(name);
    }

    int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The JSON body, or null when there is none or it isn't JSON. */
    JsonElement json() {
        try {
            return body.isEmpty() ? null : new JsonParser().parse(body);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The device the request comes from: the DeviceId header, else the peer address. */
    String device() {
        String id = header("DeviceId");
        return id != null && !id.isEmpty() ? id : exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) {
                // a malformed pair is left out
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
