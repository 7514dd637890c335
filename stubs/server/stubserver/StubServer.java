package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubserver.Json.Resp;

/**
 * Stand-in for the app's backend, which can't be had here: an HTTPS server on 127.0.0.1 that
 * serves the app's REST endpoints below /api/ (network/ApiService) from an in-memory {@link Store}
 * seeded by seed.json, placeholder PNGs below /img/ and media bytes below /media/, plus a plain
 * HTTP answer to the HTTP-DNS query (/d?dn=host, answered with 127.0.0.1), and the monitoring
 * SDK's collector ({@link Collector}: /cdp, /pfm, ...; the app hands this host to the SDK). Its
 * certificate comes from the keystore that stubs/server/keystore.sh writes at build time (system
 * property stubserver.keystore, default target/stubserver/server.p12); the JVM that runs the app trusts it
 * through javax.net.ssl.trustStore (target/stubserver/truststore.p12). The app is pointed at it
 * by the "project_mode" prefs "host" ({@link #host()}) and "httpdns" ({@link #httpDnsServer()});
 * the tests' StubBackend rule sets both.
 * <p>
 * Alone: {@code mvn -B -o -q compile exec:java -Dexec.mainClass=stubserver.StubServer
 * -Dstubserver.port=8443} (the port is optional; 0 or none picks a free one).
 */
public final class StubServer {
    static final String PASSWORD = "stubserver";

    private final Object lock = new Object();
    private final Gson gson = new Gson();
    private HttpsServer https;
    private HttpServer dns;
    private ExecutorService executor;
    private Store store;
    private ContentApi content;
    private CircleApi circle;
    private AccountApi account;
    private final Collector collector = new Collector();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public StubServer() {
        reset();
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public StubServer start(int port) throws IOException {
        SSLContext ssl;
        try {
            String path = System.getProperty("stubserver.keystore", "target/stubserver/server.p12");
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(path)) {
                keyStore.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD.toCharArray());
            // "TLS" from the JDK's own provider, whatever provider a test puts first
            ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("stub server keystore: " + e, e);
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        https = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::serve);
        https.setExecutor(executor);
        https.start();
        dns = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        dns.createContext("/d", this::serveDns);
        dns.setExecutor(executor);
        dns.start();
        return this;
    }

    public void stop() {
        if (https != null) {
            https.stop(0);
            dns.stop(0);
            executor.shutdownNow();
        }
    }

    /** Back to the seeded state: drops accounts made, tokens, follows, comments, likes, pages served. */
    public void reset() {
        synchronized (lock) {
            store = new Store();
            content = new ContentApi(store, this);
            circle = new CircleApi(store, this);
            account = new AccountApi(store, this);
        }
    }

    public int port() {
        return https.getAddress().getPort();
    }

    /** The value for the app's project_mode "host" pref: "127.0.0.1:port". */
    public String host() {
        return "127.0.0.1:" + port();
    }

    /**
     * The value for the app's project_mode "httpdns" pref: the plain-HTTP server (host:port) that
     * answers the HTTP-DNS query /d?dn=name.
     */
    public String httpDnsServer() {
        return "127.0.0.1:" + dns.getAddress().getPort();
    }

    /** The last SMS code issued to a phone (what the user would read off the SMS), or null. */
    public String smsCode(String phone) {
        synchronized (lock) {
            return store.lastCode(phone);
        }
    }

    /** Ends every access token now, so the next signed-in call gets 401 and must refresh. */
    public void expireAccessTokens() {
        synchronized (lock) {
            store.accessExpiry.replaceAll((token, expiry) -> 0L);
        }
    }

    /**
     * What the monitoring SDK uploaded to one collector path ("cdp", "pfm", "custom_log", ...),
     * unzipped, oldest first; kept across {@link #reset()}.
     */
    public List<String> uploads(String path) {
        return collector.uploads(path);
    }

    /**
     * Sets one switch ("dns", "oom", ...) of the feature config the collector answers with
     * (seed.json "monitorConfig") to a value such as "all", until the next {@link #reset()}.
     */
    public void monitorSwitch(String name, String value) {
        synchronized (lock) {
            for (JsonElement item : store.monitorConfig) {
                if (name.equals(item.getAsJsonObject().get("pname").getAsString())) {
                    item.getAsJsonObject().addProperty("pvalue", value);
                }
            }
        }
    }

    /** The reports (contentQuery/report) received since the last reset, as JSON, oldest first. */
    public List<String> reports() {
        List<String> out = new ArrayList<>();
        for (JsonObject report : store.reports) {
            out.add(report.toString());
        }
        return out;
    }

    /** An absolute URL on this server for a path the data names ("img/x.png"). */
    String abs(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return "https://" + host() + "/" + path;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                Req req = new Req(exchange);
                Resp resp;
                synchronized (lock) {
                    resp = content.handle(req);
                    if (resp == null) {
                        resp = circle.handle(req);
                    }
                    if (resp == null) {
                        resp = account.handle(req);
                    }
                }
                if (resp == null) {
                    resp = Json.status(404, "No endpoint " + req.method + " " + req.path);
                }
                send(exchange, resp.status, "application/json; charset=utf-8",
                        gson.toJson(resp.body).getBytes(StandardCharsets.UTF_8));
            } else if (Collector.PATHS.contains(path.substring(1)) && "POST".equals(exchange.getRequestMethod())) {
                JsonArray config;
                synchronized (lock) {
                    config = store.monitorConfig;
                }
                String reply = collector.take(exchange, path.substring(1), config);
                send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", image(path));
            } else if (path.startsWith("/media/")) {
                send(exchange, 200, path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", media(path));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** HTTP-DNS: every name resolves to this machine ("ip;ip,ttl" form, one address). */
    private void serveDns(HttpExchange exchange) throws IOException {
        try {
            send(exchange, 200, "text/plain", "127.0.0.1,600".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A 160x90 PNG in a colour drawn from the name, with a band, so each image differs. */
    private byte[] image(String path) throws IOException {
        byte[] cached = images.get(path);
        if (cached != null) {
            return cached;
        }
        int hash = path.hashCode();
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(hash & 0xffffff));
        g.fillRect(0, 0, 160, 90);
        g.setColor(new Color(~hash & 0xffffff));
        g.fillRect(0, 60, 160, 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        images.put(path, out.toByteArray());
        return out.toByteArray();
    }

    /**
     * 32 KB of bytes drawn from the name: stands for a video or update file. An update file
     * (.apk) is the app's own package as the build wrote it (system property stubserver.apk,
     * default target/resources.ap_) when that file is there, so an update can be verified.
     */
    static byte[] media(String path) {
        if (path.endsWith(".apk")) {
            File apk = new File(System.getProperty("stubserver.apk", "target/resources.ap_"));
            try {
                if (apk.isFile()) {
                    return Files.readAllBytes(apk.toPath());
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        byte[] bytes = new byte[32 * 1024];
        new Random(path.hashCode()).nextBytes(bytes);
        return bytes;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer().start(Integer.getInteger("stubserver.port", 0));
        System.out.println("stub server: https://" + server.host() + "/api/");
        System.out.println("host pref (project_mode/host): " + server.host());
        System.out.println("httpdns pref (project_mode/httpdns): " + server.httpDnsServer());
        Thread.currentThread().join();
    }
}
