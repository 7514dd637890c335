/*
 * handleMessage branches on msg.what. Events, session markers and errors are appended as one JSON
 * line each to their files. Benchmark items go into the in-memory report of BenchmarkReporter,
 * which saveReport writes out as a line. Code 201 uploads all three files. Everything runs on one
 * HandlerThread, so file appends, uploads and deletions never overlap. The state field records the
 * result of the last upload for other threads to read.
 */
package com.netease.tech.analysis.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.tech.analysis.MobileAnalysis;
import com.netease.tech.analysis.MobileAnalysisNative;
import com.netease.tech.analysis.benchmark.BenchmarkReporter;
import com.netease.tech.analysis.config.ConfigParser;
import com.netease.tech.analysis.dns.DnsReporter;
import com.netease.tech.analysis.dns.cache.AddressListRecord;
import com.netease.tech.analysis.dns.cache.AddressRecord;
import com.netease.tech.analysis.dns.cache.DataBlock;
import com.netease.tech.analysis.dns.cache.HostEntry;
import com.netease.tech.analysis.dns.cache.KeyValueMessage;
import com.netease.tech.analysis.event.BigObjectEvent;
import com.netease.tech.analysis.event.CrashEvent;
import com.netease.tech.analysis.event.HttpEvent;
import com.netease.tech.analysis.event.MemoryTrendEvent;
import com.netease.tech.analysis.event.ThreadStackEvent;
import com.netease.tech.analysis.log.Logger;
import com.netease.tech.analysis.memory.MemoryTrendReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's single worker: a Handler on its own background looper that takes every message
 * MessageSender posts (what codes in MessageSender), files events in the app-private files
 * {@code com_netease_tech_event}, {@code com_netease_tech_error} and
 * {@code com_netease_benchmark_file}, and uploads them to the collector. A file is deleted once
 * the collector answered 2xx; a JSON array in the answer is the remote feature config.
 */
public class EventHandler extends Handler {

    /**
     * Names for openFileOutput and openFileInput; each file holds one JSON record per line.
     */
    public static final String EVENT_FILE = "com_netease_tech_event";
    public static final String ERROR_FILE = "com_netease_tech_error";
    public static final String BENCHMARK_FILE = "com_netease_benchmark_file";

    public static final int STATE_IDLE = 0;
    /**
     * Set after any upload that got a 2xx answer, whatever the file.
     */
    public static final int STATE_SENT = 1;
    /** The last upload failed; the next connectivity change asks for a flush. */
    public static final int STATE_OFFLINE = 2;

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built handler.
     */
    private static volatile EventHandler instance;

    /**
     * Written on the worker thread and read through getState from other threads, hence volatile.
     */
    private volatile int state = STATE_IDLE;

    private EventHandler(Looper looper) {
        super(looper);
    }

    public static EventHandler getInstance() {
        if (instance == null) {
            synchronized (EventHandler.class) {
                if (instance == null) {
                    HandlerThread thread = new HandlerThread("ntes_analysis");
                    // The thread is started before getLooper, since getLooper waits until the
                    // thread's looper exists.
                    thread.start();
                    instance = new EventHandler(thread.getLooper());
                }
            }
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    /**
     * A new session starts clean: a failure of an earlier session no longer waits for the network,
     * the session's own flush retries it.
     */
    public void onSessionStart() {
        state = STATE_IDLE;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every case needs the context, so messages that arrive before initialization are dropped,
        // not kept for later.
        Context context = MobileAnalysis.getInstance().getContext();
        BenchmarkReporter benchmark = BenchmarkReporter.getInstance();
        if (context == null) {
            // not initialized: nothing can be filed yet
            return;
        }
        // Only JSON errors are caught here; the message is then logged with its what code and
        // dropped.
        try {
            switch (msg.what) {
                case 1:
                    // Events are filed immediately and leave the device only with the next flush.
                    appendLine(context, EVENT_FILE, eventJson((MobileAnalysis.Event) msg.obj));
                    break;
                case 2: {
                    HttpEvent event = (HttpEvent) msg.obj;
                    // HTTP events are kept only while a report exists and the event passes
                    // isValid.
                    if (benchmark.getReport() != null && event.isValid()) {
                        benchmark.addHttpEvent(event);
                    }
                    break;
                }
                case 3:
                case 4:
                    // Code 3 records a page as "create" and code 4 as "resume".
                    addPage((HostEntry) msg.obj, msg.what == 3 ? "create" : "resume");
                    break;
                case 5:
                    // Each benchmark case is ignored while no report exists.
                    if (benchmark.getReport() != null) {
                        benchmark.markLaunchStart((Long) msg.obj);
                    }
                    break;
                case 6:
                    if (benchmark.getReport() != null) {
                        benchmark.markLaunchFinish((Long) msg.obj);
                    }
                    break;
                case 7: {
                    AddressListRecord record = (AddressListRecord) msg.obj;
                    List<String> ips = new ArrayList<>();
                    // Every returned address contributes its IP, while the host name comes from
                    // the first address only.
                    for (InetAddress address : record.getAddresses()) {
                        ips.add(address.getHostAddress());
                    }
                    String host = record.getAddresses()[0].getHostName();
                    addDns(host, ips, record.getLookupTime());
                    break;
                }
                case 8: {
                    AddressRecord record = (AddressRecord) msg.obj;
                    List<String> ips = new ArrayList<>();
                    ips.add(record.getAddress().getHostAddress());
                    addDns(record.getAddress().getHostName(), ips, record.getLookupTime());
                    break;
                }
                case 9:
                    if (benchmark.getReport() != null) {
                        benchmark.addMemoryTrendEvent((MemoryTrendEvent) msg.obj);
                        // arg1 == 1 also writes the report out right after the memory point is
                        // added.
                        if (msg.arg1 == 1) {
                            saveReport(context);
                        }
                    }
                    break;
                case 10:
                    if (benchmark.getReport() != null) {
                        benchmark.addBigObjectEvent((BigObjectEvent) msg.obj);
                    }
                    break;
                case 11:
                    if (benchmark.getReport() != null) {
                        benchmark.addAnrEvent((ThreadStackEvent) msg.obj);
                    }
                    break;
                case 12:
                    if (benchmark.getReport() != null) {
                        benchmark.addCrashEvent((CrashEvent) msg.obj);
                    }
                    break;
                case 101:
                    // The end marker carries et; the start marker of 102 does not.
                    appendLine(context, EVENT_FILE, sessionJson("session_end"));
                    break;
                case 102:
                    appendLine(context, EVENT_FILE, sessionJson("session_start"));
                    break;
                case 103:
                    saveReport(context);
                    break;
                case 104:
                    // the process is going down: the crash point goes in and the report is saved now
                    if (benchmark.getReport() != null) {
                        benchmark.addMemoryTrendEvent(MemoryTrendReporter.createMemoryPoint(msg.arg1,
                                MobileAnalysis.getInstance().getCurrentPageName()));
                        saveReport(context);
                    }
                    break;
                case 201:
                    flush(context);
                    break;
                case 202: {
                    KeyValueMessage upload = (KeyValueMessage) msg.obj;
                    // The message key is the URL and the value the file name; a missing or empty
                    // file sends nothing.
                    uploadFile(context, upload.getKey(), upload.getValue(), false);
                    break;
                }
                case 203:
                    // Crash messages are filed even when empty; error messages (204) are filed
                    // only when not null or empty.
                    appendLine(context, ERROR_FILE, errorJson("crash", (String) msg.obj));
                    break;
                case 204:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        appendLine(context, ERROR_FILE, errorJson("error", (String) msg.obj));
                    }
                    break;
                case 205:
                    sendCustomLog((DataBlock) msg.obj);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            Logger.error("ntes_analysis", "event %d not filed", e, msg.what);
        }
    }

    /**
     * Throws JSONException if the report has no "page" array; handleMessage then drops the
     * message.
     */
    private void addPage(HostEntry entry, String type) throws JSONException {
        JSONObject report = BenchmarkReporter.getInstance().getReport();
        if (report == null) {
            return;
        }
        JSONObject page = new JSONObject();
        // Keys: n is the page name, ty is "create" or "resume", t is the entry's time.
        page.put("n", entry.getName());
        page.put("ty", type);
        page.put("t", entry.getTime());
        report.getJSONArray("page").put(page);
    }

    /**
     * The DNS result goes into the report only while one exists, but is passed to DnsReporter in
     * every case.
     */
    private void addDns(String host, List<String> ips, long time) {
        if (BenchmarkReporter.getInstance().getReport() != null) {
            BenchmarkReporter.getInstance().addDnsEventJoined(host, ips, time);
        }
        // blocks this thread for the hijack check while the dns switch is on
        DnsReporter.reportHosts(host, ips);
    }

    /**
     * Keys: n name, p param, d data, st and et the start and end times.
     */
    private static String eventJson(MobileAnalysis.Event event) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("n", event.name);
        json.put("p", event.param);
        json.put("d", event.data);
        json.put("st", event.startTime);
        json.put("et", event.endTime);
        return json.toString();
    }

    private static String sessionJson(String name) throws JSONException {
        MobileAnalysis analysis = MobileAnalysis.getInstance();
        JSONObject json = new JSONObject();
        json.put("n", name);
        json.put("sid", analysis.getSessionId());
        json.put("st", analysis.getStartTime());
        // Only session_end adds et.
        if ("session_end".equals(name)) {
            json.put("et", analysis.getEndTime());
        }
        return json.toString();
    }

    private static String errorJson(String type, String message) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ty", type);
        json.put("msg", message);
        // t is the time the error is filed on this thread, not the time it occurred.
        json.put("t", System.currentTimeMillis());
        json.put("pg", MobileAnalysis.getInstance().getCurrentPageName());
        return json.toString();
    }

    /**
     * Appends the current benchmark report to its file and starts a fresh one.
     */
    private void saveReport(Context context) {
        BenchmarkReporter benchmark = BenchmarkReporter.getInstance();
        if (benchmark.getReport() == null) {
            return;
        }
        // The whole report becomes one line, the same one-record-per-line format the upload reads.
        appendLine(context, BENCHMARK_FILE, benchmark.getReport().toString());
        // A fresh skeleton follows, so later benchmark items go into a new report.
        benchmark.createReportSkeleton();
    }

    private static void appendLine(Context context, String fileName, String line) {
        // MODE_APPEND creates the file if it is missing; try-with-resources closes it after each
        // line.
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_APPEND)) {
            out.write((line + "\n").getBytes("utf-8"));
        } catch (IOException e) {
            Logger.error("ntes_analysis", "write %s failed", e, fileName);
        }
    }

    /**
     * Sends every file still waiting, e.g. after the network came back. The event upload goes
     * out even with no records, so each session start tells the collector and gets its config.
     */
    private void flush(Context context) {
        MobileAnalysis analysis = MobileAnalysis.getInstance();
        // The event and error files go to the same path from getUrlPathCdp; the benchmark file
        // goes to getUrlPfm.
        uploadFile(context, analysis.getUrlPathCdp(), EVENT_FILE, true);
        uploadFile(context, analysis.getUrlPathCdp(), ERROR_FILE, false);
        uploadFile(context, analysis.getUrlPfm(), BENCHMARK_FILE, false);
    }

    /**
     * Posts the file's records, gzipped, as {"i": header, "e": [records]}. A missing or empty file
     * sends nothing unless evenIfEmpty.
     */
    private void uploadFile(Context context, String url, String fileName, boolean evenIfEmpty) {
        File file = context.getFileStreamPath(fileName);
        // A missing file and a zero-length file are treated alike.
        boolean empty = !file.exists() || file.length() == 0;
        if (empty && !evenIfEmpty) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            JSONArray records = new JSONArray();
            if (!empty) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "utf-8"))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Blank lines are skipped. A line that is not JSON aborts the whole
                        // upload, and the file is kept as it was.
                        if (!line.isEmpty()) {
                            records.put(new JSONObject(line));
                        }
                    }
                }
            }
            // Body shape: {"i": header, "e": [records]}; records stays empty when the file is
            // empty, as in the session-start upload.
            body.put("i", header());
            body.put("e", records);
        } catch (IOException | JSONException e) {
            Logger.error("ntes_analysis", "read %s failed", e, fileName);
            return;
        }
        // If doGzip returns null, post returns null too, and the upload counts as failed.
        byte[] data = MobileAnalysis.getInstance().doGzip(body.toString().getBytes());
        String reply = post(url, data);
        // On failure the file is kept; later appends add to it, and the next flush sends
        // everything together.
        if (reply == null) {
            state = STATE_OFFLINE;
            return;
        }
        state = STATE_SENT;
        // No append can land between reading and deleting, because both run on this one thread.
        context.deleteFile(fileName);
        // Only a reply whose trimmed text starts with "[" is parsed as config; any other 2xx body
        // is ignored.
        if (reply.trim().startsWith("[")) {
            ConfigParser.parseConfig(reply);
            context.sendBroadcast(new Intent(MobileAnalysis.CONFIG_PARAMS_UPDATE));
        }
    }

    /**
     * Short keys carry the app id, session ids, user, device, version, channel, network and extra
     * data read from MobileAnalysis at upload time.
     */
    private static JSONObject header() throws JSONException {
        MobileAnalysis analysis = MobileAnalysis.getInstance();
        JSONObject header = new JSONObject();
        header.put("id", analysis.getAppid());
        header.put("sid", analysis.getSessionId());
        header.put("sid_ep", analysis.getEPSessionId());
        header.put("u", analysis.getUser());
        header.put("imei", analysis.getImei());
        header.put("v", analysis.getVersion());
        header.put("bv", analysis.getBuildVersion());
        header.put("c", analysis.getChannel());
        header.put("ic", analysis.getInchannel());
        header.put("m", analysis.getModel());
        header.put("o", analysis.getOs());
        header.put("r", analysis.getResolution());
        header.put("op", analysis.getOperator());
        header.put("nt", analysis.getNetTypeName());
        header.put("x", analysis.getxData());
        return header;
    }

    /**
     * Custom logs go to the custom_log collector under their name; private ones only leave the
     * device encrypted by the native library.
     */
    private void sendCustomLog(DataBlock block) {
        // Custom logs are not filed: each is posted once, and on failure only the state records
        // it.
        MobileAnalysis analysis = MobileAnalysis.getInstance();
        byte[] data = block.getData();
        if (block.isPrivate()) {
            // Without the native library a private log is dropped with a warning and nothing is
            // sent.
            if (!MobileAnalysisNative.loaded) {
                Logger.warn("ntes_analysis", "private log %s dropped: no native library", block.getName());
                return;
            }
            // The private payload is built from block.toString() through method1, not from
            // getData.
            data = MobileAnalysisNative.method1(analysis.getAppid(), block.toString());
        }
        try {
            // Each query value is URL-encoded; an encoding failure is an IOException and counts as
            // offline.
            String url = analysis.getUrlCustomLog() + "?name=" + URLEncoder.encode(block.getName(), "utf-8")
                    + "&id=" + URLEncoder.encode(String.valueOf(analysis.getAppid()), "utf-8")
                    + "&sid=" + URLEncoder.encode(String.valueOf(analysis.getSessionId()), "utf-8");
            if (post(url, analysis.doGzip(data)) == null) {
                state = STATE_OFFLINE;
            }
        } catch (IOException e) {
            state = STATE_OFFLINE;
        }
    }

    /**
     * Posts gzipped data; returns the body of a 2xx answer, or null when the post failed.
     */
    private static String post(String url, byte[] data) {
        // Null data, for example from a failed gzip, is treated like a failed post.
        if (data == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each wait at most 15 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Encoding", "gzip");
            // The body is written and closed before getResponseCode, which sends the request and
            // reads the status line.
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            int code = connection.getResponseCode();
            // Any status outside 200–299 counts as failure, so the caller keeps its file.
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return reply.toString("utf-8");
        } catch (IOException e) {
            Logger.warn("ntes_analysis", "post to %s failed: %s", url, e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                // disconnect runs on every path, after a success, a failure status or an
                // exception.
                connection.disconnect();
            }
        }
    }
}
