package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the monitoring SDK's collector (com.netease.tech.analysis), which can't be had
 * here: takes what the SDK posts to its host's cdp (events, errors), pfm (benchmark reports), cst,
 * custom_log, https_fail and dns_result, unzips a body sent with Content-Encoding gzip and keeps
 * every upload for tests to read back ({@link StubServer#uploads(String)}). The uploads outlive
 * {@link StubServer#reset()}, since the app's start uploads before a test's rule runs. An upload is
 * answered with the remote feature config (a JSON array of {pname, pvalue, prefresh}, from
 * seed.json "monitorConfig"); a dns_result report with whether the addresses reported for a name
 * differ from what this machine's HTTP-DNS answers for it.
 */
final class Collector {
    static final Set<String> PATHS = new HashSet<>(Arrays.asList(
            "cdp", "pfm", "cst", "custom_log", "https_fail", "dns_result"));

    private static final class Upload {
        final String path;
        final String body;

        Upload(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private final List<Upload> uploads = new CopyOnWriteArrayList<>();

    /** Keeps the upload and returns the answer to send back. */
    String take(HttpExchange exchange, String path, JsonArray config) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        String body = new String(out.toByteArray(), StandardCharsets.UTF_8);
        uploads.add(new Upload(path, body));
        return "dns_result".equals(path) ? dnsCheck(body).toString() : config.toString();
    }

    /** The bodies kept for one path ("cdp", "pfm", ...), oldest first. */
    List<String> uploads(String path) {
        List<String> list = new ArrayList<>();
        for (Upload upload : uploads) {
            if (upload.path.equals(path)) {
                list.add(upload.body);
            }
        }
        return list;
    }

    /**
     * Body {appcode, hosts:[{host, ip:[...]}]}: hijack 1 with the right addresses for each name
     * whose reported addresses don't include this machine's, else hijack 0.
     */
    private static JsonObject dnsCheck(String body) {
        JsonArray results = new JsonArray();
        JsonElement json = new JsonParser().parse(body);
        JsonArray hosts = json.isJsonObject() && json.getAsJsonObject().has("hosts")
                ? json.getAsJsonObject().getAsJsonArray("hosts") : new JsonArray();
        for (JsonElement e : hosts) {
            JsonObject host = e.getAsJsonObject();
            boolean ours = false;
            for (JsonElement ip : host.has("ip") ? host.getAsJsonArray("ip") : new JsonArray()) {
                ours |= "127.0.0.1".equals(ip.getAsString());
            }
            if (!ours) {
                JsonObject result = new JsonObject();
                result.add("host", host.get("host"));
                JsonArray ips = new JsonArray();
                ips.add("127.0.0.1");
                result.add("ip", ips);
                results.add(result);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        answer.addProperty("hijack", results.size() > 0 ? 1 : 0);
        answer.add("results", results);
        return answer;
    }
}
