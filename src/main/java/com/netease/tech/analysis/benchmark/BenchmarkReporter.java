/*
 * Collects performance data for one app run into a single JSON report held by one process-wide
 * instance. init first reads app meta-data, device, SIM and display details into fields, then
 * builds the report skeleton, whose header copies those fields and whose named arrays and launch
 * object later receive events. The add and mark methods turn each event into JSON and place it
 * under a fixed key, so init must have run first: they use report without a null check.
 * flushAndUpload and sendCachedFile only post messages through MessageSender.
 */
package com.netease.tech.analysis.benchmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.netease.tech.analysis.MobileAnalysis;
import com.netease.tech.analysis.device.NetworkProxyUtils;
import com.netease.tech.analysis.event.BigObjectEvent;
import com.netease.tech.analysis.event.CrashEvent;
import com.netease.tech.analysis.event.DnsEvent;
import com.netease.tech.analysis.event.HttpEvent;
import com.netease.tech.analysis.event.MemoryTrendEvent;
import com.netease.tech.analysis.event.ThreadStackEvent;
import com.netease.tech.analysis.log.Logger;
import com.netease.tech.analysis.dispatch.MessageSender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BenchmarkReporter {

    /**
     * Header inputs: userId and extra are set by init, the rest by loadAppInfo, and all are copied
     * into the header only when createReportSkeleton runs, so later changes do not reach an
     * existing report.
     */
    private String userId;
    private String appKey;
    private String appVersion;
    private String channel;
    private String networkType;
    /**
     * Stays null when the SIM is ready but its operator code matches none of the listed values;
     * buildHeader then writes "unknown".
     */
    private String operator;
    private String resolution;
    private String deviceModel;
    private String osVersion;
    private String extra;
    private Context context;
    /**
     * The live report; null before init or after createReportSkeleton fails.
     */
    private JSONObject report;
    /**
     * Set to true at the end of the first init so later init calls return at once.
     */
    boolean initialized;
    private ArrayList<String> cachedPages = new ArrayList<>();
    private ArrayList<String> cachedEvents = new ArrayList<>();

    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private final static BenchmarkReporter instance = new BenchmarkReporter();

    public static BenchmarkReporter getInstance() {
        return instance;
    }

    private BenchmarkReporter() {
    }

    private SharedPreferences getHeaderPreferences(Context context) {
        // Holds the stored channel under the key "channel"; MODE_PRIVATE keeps the file private to
        // this app.
        SharedPreferences preferences = context.getSharedPreferences("com_netease_benchmark_header",
                Context.MODE_PRIVATE);
        return preferences;
    }

    /**
     * Snapshots the fields and several MobileAnalysis values into the header under short keys. A
     * JSONException stops filling at the failing key, and the partly filled header is still
     * returned.
     */
    private JSONObject buildHeader() {
        JSONObject header = new JSONObject();
        try {
            header.put("u", userId); //user id
            header.put("sid", MobileAnalysis.getInstance().getSessionId()); //session id
            header.put("sid_ep",MobileAnalysis.getInstance().getEPSessionId());
            header.put("sv","40002"); //SDK version
            header.put("id", appKey); //application identifier(appkey)
            header.put("v", appVersion); //application version
            header.put("c", channel); //application channel
            header.put("r", resolution); //device resolution
            header.put("nt", networkType); //network type
            header.put("op", TextUtils.isEmpty(operator) ? "unknown" : operator); //net operator.cmnet:"CM";cnunicom:'CU';ctnet:'CT'
            header.put("m", deviceModel); //device model
            header.put("o", osVersion); //os version
            // The "x" key is left out entirely when extra is null or empty.
            if (!TextUtils.isEmpty(extra)) {
                header.put("x", extra);
            }

            header.put("nl",MobileAnalysis.getInstance().getMemoryNormalLimit());
            header.put("ll",MobileAnalysis.getInstance().getMemoryLargeLimit());
            header.put("rl",MobileAnalysis.getInstance().getMemoryRealLimit());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return header;
    }

    /**
     * Fills the header fields from manifest meta-data, Build, the telephony service and the
     * default display. It returns false early when the application info, the telephony service or
     * the preferences are missing, leaving the fields after that point unset.
     */
    private boolean loadAppInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (info == null) {
                Logger.error("ntes_benchmark", "info is null.");
                return false;
            }

            // APPBI_APPKEY is used when it exists and is non-empty; otherwise APPKEY is used.
            appKey =
                    info.metaData.containsKey("APPBI_APPKEY")
                            && !TextUtils.isEmpty(info.metaData.get("APPBI_APPKEY").toString()) ?
                            info.metaData.get("APPBI_APPKEY").toString() : // apk of app bi
                            info.metaData.get("APPKEY").toString(); // apk of ntes

            appVersion = info.metaData.get("VERSION").toString();
            Object channelValue = info.metaData.get("Channel");
            channel = channelValue != null ? channelValue.toString() : null;

            // A missing Channel entry falls back to a fixed default before the stored value is
            // consulted.
            if (channel == null) {
                channel = "netease";
            }

            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager == null) {
                Logger.warn("ntes_benchmark", "No IMEI.");
                return false;
            }

            deviceModel = android.os.Build.MODEL; //device model
            osVersion = android.os.Build.VERSION.RELEASE; //os version

            networkType = NetworkProxyUtils.getNetworkType(context); //network type

            // operator
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                // getSimOperator returns the MCC+MNC code; only the codes listed below map to a
                // short operator tag.
                String imsi = telephonyManager.getSimOperator();

                if (imsi != null) {
                    // 46000, 46002 and 46007 give CM, 46001 gives CU and 46003 gives CT; any other
                    // code leaves operator as it was.
                    if (imsi.equals("46000") || imsi.equals("46002") ||
                            imsi.equals("46007")) {
                        // cmnet:"CM"
                        operator = "CM";
                    } else if (imsi.equals("46001")) {
                        // cnunicom:'CU';
                        operator = "CU";
                    } else if (imsi.equals("46003")) {
                        // telephony:'CT'
                        operator = "CT";
                    }
                } else {
                    operator = "";
                }
            } else {
                // A SIM that is absent or not ready gives an empty operator, which buildHeader
                // reports as "unknown".
                operator = "";
            }

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            // Example: a 1080 by 1920 screen gives "1080*1920".
            resolution = metrics.widthPixels + "*" + metrics.heightPixels;

            // channel
            SharedPreferences preferences = getHeaderPreferences(context);
            if (preferences == null) {
                Logger.error("ntes_benchmark", "header_preferences == null.");
                return false;
            }

            SharedPreferences.Editor editor = preferences.edit();
            // The first channel ever stored wins: an empty stored value saves this build's
            // channel, otherwise the stored one replaces it. Example: a first run with Channel "a"
            // stores "a"; a later build with Channel "b" still reports "a".
            String s = preferences.getString("channel", "");
            if (TextUtils.isEmpty(s)) {
                editor.putString("channel", this.channel);
            } else {
                this.channel = s;
            }

            // commit writes to disk synchronously on the calling thread.
            editor.commit();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("ntes_benchmark", "NameNotFoundException", e);
        }
        return true;
    }

    /**
     * Both host and ips must be non-empty, otherwise the event is dropped without a log.
     */
    public void addDnsEvent(String host, String ips, long eventTime) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ips)) {
            return;
        }
        DnsEvent dnsEvent = new DnsEvent();
        dnsEvent.setHost(host);
        dnsEvent.setIps(ips);
        dnsEvent.setEventTime(eventTime);

        Logger.info("event","dnsEvent = %s",dnsEvent);

        // A null JSON form drops the event silently after it has been logged.
        JSONObject event = dnsEvent.toJson();
        if (event == null) {
            return;
        }

        JSONArray dnsArray;
        try {
            // Throws if the report has no "dns" array; the event is then dropped.
            dnsArray = report.getJSONArray("dns");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        dnsArray.put(event);
    }

    /**
     * A null or empty list drops the event. ["10.0.0.1","10.0.0.2"] is joined as
     * "10.0.0.1,10.0.0.2", and a null element is written as "null".
     */
    public void addDnsEventJoined(String host, List<String> ips, long time) {
        if (TextUtils.isEmpty(host) || ips == null) {
            return;
        }

        if (ips.size() <= 0) {
            return;
        }

        // Separators go only between elements. The joined string goes through addDnsEvent, so [""]
        // joins to "" and is dropped there, while ["", ""] gives "," and is kept.
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < ips.size(); i++) {
            if (i != 0) {
                stringBuilder.append(',');
            }
            stringBuilder.append(ips.get(i));
        }

        addDnsEvent(host,stringBuilder.toString(),time);

    }

    /**
     * Appends the event's JSON to the "url" array; a null event or a null JSON form is dropped.
     */
    public void addHttpEvent(HttpEvent httpEvent) {
        if (httpEvent == null) {
            return;
        }
        Logger.info("event","httpEvent = %s",httpEvent);
        JSONObject event = httpEvent.toJson();
        if (event == null) {
            return;
        }

        JSONArray urlArray;
        try {
            urlArray = report.getJSONArray("url");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        urlArray.put(event);
    }

    /**
     * Forwards each element in order; null elements are skipped one by one inside
     * addMemoryTrendEvent, so one null does not stop the rest.
     */
    public void addMemoryTrendEvents(List<MemoryTrendEvent> events) {
        if (events == null) {
            return;
        }
        if (events.size() > 0) {
            Iterator<MemoryTrendEvent> it = events.iterator();
            while (it.hasNext()) {
                MemoryTrendEvent e = it.next();
                addMemoryTrendEvent(e);
            }
        }
    }

    public void addMemoryTrendEvent(MemoryTrendEvent event) {
        if (event == null) {
            return;
        }

        Logger.info("event","MemoryTrendEvent = %s",event);
        JSONObject ev = event.toJson();
        if (ev != null) {
            JSONArray mtArray;
            try {
                mtArray = report.getJSONArray("mt");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            mtArray.put(ev);
        }
    }

    /**
     * Appends to the "bigO" array; as with the other arrays, a null event or null JSON is dropped.
     */
    public void addBigObjectEvent(BigObjectEvent event) {
        if (event == null) {
            return;
        }
        Logger.info("event","BigObjectEvent = %s",event);
        JSONObject ev = event.toJson();
        if (ev != null) {
            JSONArray bigArray;
            try {
                bigArray = report.getJSONArray("bigO");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            bigArray.put(ev);
        }
    }

    /**
     * Stored as a single object under "csh", not appended: a later crash replaces an earlier one,
     * and the key exists only after the first crash since the skeleton does not create it.
     */
    public void addCrashEvent(CrashEvent event) {
        if (event == null) {
            return;
        }
        Logger.info("event","CrashEvent = %s",event);

        JSONObject ev = event.toJson();
        if (ev == null) {
            return;
        }
        try {
            report.put("csh", ev);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appended to the "anr" array, so every ANR added in the session is kept.
     */
    public void addAnrEvent(ThreadStackEvent event) {
        if (event == null) {
            return;
        }
        Logger.info("event","ANREvent = %s",event);

        JSONObject ev = event.toJson();

        if (ev == null) {
            return;
        }
        JSONArray anrArray;
        try {
            anrArray = report.getJSONArray("anr");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        anrArray.put(ev);
    }

    /**
     * Only the first start time is kept; later calls leave "st" untouched.
     */
    public void markLaunchStart(long timestamp) {
        try {
            JSONObject launchJsonObject = report.getJSONObject("launch");
            if (!launchJsonObject.has("st")) {
                launchJsonObject.put("st",timestamp);
                //报告event
                Logger.info("event","LaunchStartEvent = %d",timestamp);

            } else {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the finish time only once and only after a start, so a finish before any start is
     * ignored. Example: start at 1000, finish at 1500, then finish at 1800 leaves st=1000 and
     * et=1500.
     */
    public void markLaunchFinish(long timestamp) {
        try {
            JSONObject launchJsonObject = report.getJSONObject("launch");
            if (!launchJsonObject.has("et")) {

                if (!launchJsonObject.has("st") ) return;

                launchJsonObject.put("et",timestamp);
                Logger.info("event","LaunchFinishEvent = %d",timestamp);

            } else {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live object, not a copy; changes made by the caller show up in the report.
     */
    public JSONObject getReport() {
        return report;
    }

    /**
     * Replaces any existing report, discarding all collected events, and rebuilds the header from
     * the current fields. If a put fails, report is set to null rather than left half built.
     */
    public void createReportSkeleton() {
        report = new JSONObject();
        JSONObject header = buildHeader();
        try {
            report.put("i", header);
            JSONArray urlArray = new JSONArray();
            report.put("url", urlArray);

            JSONArray dnsArray = new JSONArray();
            report.put("dns", dnsArray);

            JSONArray pageArray = new JSONArray();
            report.put("page",pageArray);

            JSONObject launchEvent = new JSONObject();
            report.put("launch", launchEvent);

            JSONArray memoryTrendEventArray = new JSONArray();
            report.put("mt", memoryTrendEventArray);

            JSONArray bigObjectEventArray = new JSONArray();
            report.put("bigO",bigObjectEventArray);

            JSONArray anrEventArray = new JSONArray();
            report.put("anr",anrEventArray);

        } catch (JSONException e) {
            e.printStackTrace();
            this.report = null;
        }
    }

    /**
     * Runs only once per process; later calls, even with another userId or extra, change nothing.
     * loadAppInfo must run before createReportSkeleton because the header copies the fields it
     * fills.
     */
    public void init(Context context, String userId, String extra) {
        if (initialized) {
            return;
        }
        this.context = context;
        this.userId = userId;
        this.extra = extra;

        loadAppInfo(context);
        createReportSkeleton();
        initialized = true;
    }

    /**
     * Posts only the upload, without the save message that flushAndUpload sends first.
     */
    public void sendCachedFile(Context context) {
        MessageSender.sendUpload(MobileAnalysis.getInstance().getUrlPfm(),"com_netease_benchmark_file");
    }

    /**
     * Uses the same upload URL and file name as sendCachedFile.
     */
    public void flushAndUpload(Context context) {
        //cache data
        MessageSender.sendSaveReport(context);
        // The save-report message is sent before the upload, in that order.
        MessageSender.sendUpload(MobileAnalysis.getInstance().getUrlPfm(), "com_netease_benchmark_file");
    }
}
