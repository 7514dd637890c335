/*
 * Holds the process-wide analytics state: device, app and network details, session ids, collector
 * host and DNS overrides, all reached through the single instance from getInstance. init must run
 * first. It fills the device and app fields and clears cached event files when the app key
 * changes. On the first successful call it also registers lifecycle and memory callbacks and
 * installs crash handling and hooks. startSession and endSession then bracket a session: they send
 * queued data through MessageSender and register or remove a connectivity receiver that flushes
 * queued data when the network returns. The add and send methods pass events and logs straight to
 * MessageSender.
 */
package com.netease.tech.analysis;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.netease.tech.analysis.benchmark.BenchmarkReporter;
import com.netease.tech.analysis.crash.CrashHandlerInstaller;
import com.netease.tech.analysis.crash.OomMonitor;
import com.netease.tech.analysis.device.DeviceUtils;
import com.netease.tech.analysis.device.HashUtils;
import com.netease.tech.analysis.device.NetworkProxyUtils;
import com.netease.tech.analysis.hook.HookManager;
import com.netease.tech.analysis.log.Logger;
import com.netease.tech.analysis.dispatch.EventHandler;
import com.netease.tech.analysis.dispatch.MessageSender;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public class MobileAnalysis {
    public final static String CONFIG_PARAMS_UPDATE = "com.netease.mobileagent.CONFIG_PARAMS_UPDATE";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same fields.
     */
    private final static MobileAnalysis instance = new MobileAnalysis();
    /**
     * init fills these limits. The normal and large limits come from the ActivityManager memory
     * classes in megabytes; the real limit comes from the runtime heap ceiling.
     */
    private float memoryNormalLimit;
    private float memoryLargeLimit;
    private float memoryRealLimit;
    /**
     * Plain data holder passed to MessageSender. The three-argument addEvent fills name, param,
     * data and startTime and leaves endTime at 0.
     */
    public static class Event {
        public String name;
        public String param;
        public String data;
        public long startTime;
        public long endTime;

        @Override
        public String toString() {
            return "CommonEvent:{"
                    + name + " , "
                    + param + " , "
                    + data + " "
                    + "(" + startTime + "," + endTime + ") "
                    + "}\r\n";
        }
    }
    public static class ConfigParams {
        public String key;
        public String value;
        public int delay;
    }
    /**
     * Set true at the end of the first init with a non-null context; it guards the one-time
     * callback and hook registration.
     */
    private boolean initialized = false;
    /**
     * Null until setHost receives a non-empty value; until then getHost falls back to a fixed
     * default collector URL.
     */
    private String host = null;
    private String appid = null;
    private String inchannel;
    private String channel;
    private Context context;
    private String imei;
    private String os;
    private String version;
    private String resolution;
    private String model;
    private String operator;
    private String user;
    private String xData;
    private String apn;
    private String netTypeName;
    private long startTime;
    private long endTime;
    private int buildVersion;
    /**
     * Generated once per process by init and kept across later init calls; init stores its
     * sessionId argument in epSessionId instead.
     */
    private String sessionId;
    private String epSessionId;
    private boolean running = false;
    /**
     * A copy-on-write list, so callers may iterate it while other threads add entries;
     * getConfigParams returns it as is.
     */
    public List<ConfigParams> params = new CopyOnWriteArrayList<ConfigParams>();
    private boolean enableVolley = false;
    private Set<String> monitorDnsHosts = new HashSet<String>();
    /**
     * The submitDirectDns methods replace this map as a whole rather than changing it in place.
     */
    private Map<String, String> directDnsMap = new HashMap<String, String>();

    private MobileAnalysis() {
    }

    private String currentPageName = null;

    public static MobileAnalysis getInstance() {
        return instance;
    }

    public void addEvent(Event event) {
        MessageSender.sendEvent(event);
    }

    public void addEvent(String param, String userId) {
        // Delegates with a null reserve, so the event's data is null.
        addEvent(param, userId, null);
    }

    public void addEvent(String actName, String userId, String reserve){
        Event commonEvent = new Event();
        commonEvent.name = actName;
        commonEvent.param = userId;
        commonEvent.data = reserve;
        // Only the start time is set here, so endTime stays 0.
        commonEvent.startTime = System.currentTimeMillis();
        addEvent(commonEvent);
        Logger.info("event","CommonEvent = %s",commonEvent);
    }

    public void addLaunchStartEvent(){
        MessageSender.sendLaunchStart();
    }

    public void addLaunchFinishEvent(){
        MessageSender.sendLaunchFinish();
    }
    public void addPageResumeEvent(String tag){
        MessageSender.sendPageResume(tag);
    }
    public void addPageCreateEvent(String tag){
        MessageSender.sendPageCreate(tag);
    }

    /**
     * 已废弃，不做任何处理
     * @param uri 页面标识
     * @param enterTime 进入该页面时间 (毫秒)
     * @param duration 在页面处于停留时间 (毫秒)
     * @param entitle 进入该页面的方式   (1)active 或者 (0)background  活跃进入或者后台进入
     */
    @Deprecated
    public void addUrlEvent(String uri, long enterTime, long duration, int entitle, String source){

    }
    /**
     * 获取直接访问dns的ip地址
     */
    public String directDns(String host)
    {
        // Returns null for hosts with no override.
        return directDnsMap.get(host);
    }

    /**
     * Compresses into an in-memory buffer. finish must run before toByteArray so the gzip trailer
     * is included. Any failure returns null, and both streams are closed in finally.
     */
    public byte[] doGzip(byte[] requestData) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        GZIPOutputStream gos = null;
        try {
            gos = new GZIPOutputStream(os);
            gos.write(requestData);
            gos.flush();
            gos.finish();
            byte[] returnData = os.toByteArray();
            return returnData;
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            if (gos != null) {
                try {
                    gos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only stores the flag read by isEnableVolley; returns this for chaining.
     */
    public MobileAnalysis enableVolley(boolean enable){
        enableVolley = enable;
        return this;
    }

    public void endSession(Context cxt) {
        // Benchmark data is flushed before the session end and the event upload are queued.
        BenchmarkReporter.getInstance().flushAndUpload(cxt);
        running = false;
        endTime = System.currentTimeMillis();
        MessageSender.sendSessionEnd(cxt);
        MessageSender.sendUpload(getUrlPathCdp(), "com_netease_tech_event");
        // Unregister failures, such as a receiver that was never registered with this context, are
        // swallowed; the field is cleared only when unregister succeeds.
        if (eventReceiver != null) {
            try {
                eventReceiver.unregister(context);
                eventReceiver = null;
            } catch (Exception e) {

            }
        }

    }

    public String getApn() {
        return apn;
    }

    public String getAppid() {
        return appid;
    }

    public int getBuildVersion() {
        return buildVersion;
    }

    public String getChannel() {
        return channel;
    }

    public List<ConfigParams> getConfigParams(){
        return params;
    }

    public Context getContext() {
        return context;
    }

    public String getCurrentPageName() {
        // Never returns null: before any activity resumes, the result is an empty string.
        if (currentPageName == null) {
            return "";
        } else {
            return currentPageName;
        }
    }

    public String getEPSessionId(){
        return epSessionId;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * 获取自定义设置的host
     */
    public String getHost(){
        if (host == null) {
            return "http://collector.example/";
        }
        return host;
    }

    public String getImei() {
        return imei;
    }

    public  String getInchannel(){return inchannel;}
    public float getMemoryLargeLimit() {
        return memoryLargeLimit;
    }

    public float getMemoryNormalLimit() {
        return memoryNormalLimit;
    }

    public float getMemoryRealLimit() {
        return memoryRealLimit;
    }

    public String getModel() {
        return model;
    }

    public String getNetTypeName() {
        return netTypeName;
    }

    public String getOperator() {
        return operator;
    }

    public String getOs() {
        return os;
    }

    public String getResolution() {
        return resolution;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getUrlCustomLog() {
        return getHost() + "custom_log";
    }

    public String getUrlHttpsErr() {
        return getHost() + "https_fail";
    }

    public String getUrlPathCdp() {
        return getHost() + "cdp";
    }

    public String getUrlPfm() {
        return getHost() + "pfm";
    }

    /**
     * 获取启动耗时上报的url
     */
    public String getUrlStartUp() {
        return getHost() + "cst";
    }

    public String getUser() {
        return user;
    }

    public String getVersion() {
        return version;
    }

    public String getxData() {
        return xData;
    }

    /**
     * The shorter overloads pass null for each omitted argument, so the device IMEI, the stored or
     * metadata channel and the default or earlier host are used.
     */
    public MobileAnalysis init(Context context, String user) {
        return init(context, null, user);
    }

    @Deprecated
    public MobileAnalysis init(Context context, String imei, String user) {
        return init(context, imei, user, null, null);
    }

    public MobileAnalysis init(Context context, String imei, String user, String xData,String inchannel) {
        return init(context, imei, user, xData, inchannel, null, null);
    }

    /**
     * 初始化MobileAnalysis.
     * @param context 为null时不做任何处理.
     * @param imei 唯一ID，如果imei为空，则取设备的imei.
     * @param user 用户
     * @param xData 附加数据
     * @param inchannel 自定义渠道.
     * @param host 自定义采集服务端地址.
     * @param sessionId 业务会话ID.
     * @return MobileAnalysis
     */
    public MobileAnalysis init(Context context, String imei, String user, String xData,String inchannel, String host, String sessionId) {
        // A null context leaves all state untouched and does not mark the instance initialized.
        if (context == null) {
            return this;
        }
        // Runs first; a null or empty host keeps whatever host was set before.
        setHost(host);
        // Keeps the application context, so the singleton does not hold on to one activity.
        this.context = context.getApplicationContext();
        //imei=null情况下对其重新赋值
        if (TextUtils.isEmpty(imei)) {
            // An empty or null argument falls back to the device IMEI from DeviceUtils.
            this.imei = DeviceUtils.getImei();
        } else {
            this.imei = imei;
        }

        this.user = user;
        this.xData = xData;
        this.inchannel = inchannel;
        // Checks the field, not the argument, so a repeat init keeps the first session id.
        if (TextUtils.isEmpty(this.sessionId)) {
            // Hashes the imei argument, which may still be null here, joined with the current time
            // in milliseconds.
            this.sessionId = HashUtils.md5(imei + "_" + System.currentTimeMillis());
        }
        this.epSessionId = sessionId;

        ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            memoryNormalLimit = am.getMemoryClass();
            memoryLargeLimit = am.getLargeMemoryClass();
        }
        // Heap ceiling in megabytes; for example, 268435456 bytes gives 256.0.
        memoryRealLimit = (float)Runtime.getRuntime().maxMemory() / (1024 * 1024);

        // loadAppInfo must run before clearCacheIfAppidChanged, which compares the appid that
        // loadAppInfo sets.
        loadAppInfo(context);
        clearCacheIfAppidChanged(context);
        BenchmarkReporter.getInstance().init(context, imei, xData);

        // Registration, the crash handler and hooks run only on the first successful init; later
        // calls only refresh the fields above.
        if (!initialized) {
            this.context.registerComponentCallbacks(new ApplicatonCallbacks());
            // Activity callbacks, and with them foreground tracking, need an Application context;
            // any other context skips them.
            if (this.context instanceof Application) {
                ((Application) this.context).registerActivityLifecycleCallbacks(new ActivityCallbacks());
            }
            CrashHandlerInstaller.install();
            HookManager.getInstance().installHooks();
        }
        initialized = true;

        return this;
    }

    public boolean isEnableVolley(){
        return enableVolley;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 检测网络状态
     */
    public boolean isNetworkAvailable(Context context) {
        // A null context is treated as connected.
        if (context == null) {
            return true;
        }

        ConnectivityManager connectivityManager
                = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }

        try {
            // Side effect: refreshes netTypeName with the lower-cased type name of the active
            // network.
            netTypeName = networkInfo.getTypeName().toLowerCase();
        } catch (Exception e) {
            // ignore.
        }

        // Only a connected mobile or Wi-Fi network counts; any other active network type returns
        // false.
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() ==
                NetworkInfo.State.CONNECTED) {
            return true;
        }

        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }

        return false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean monitorDns(String host){
        return monitorDnsHosts.contains(host);
    }

    /**
     * 用户自己发送CrashMsg
     */
    public void sendCrashMsg(Context cxt, String msg) {
        MessageSender.sendCrashMsg(msg);
    }

    public void sendCustomLog(String eventId, String eventDetail) {
        // An empty id or detail sends nothing. Otherwise the detail is sent as UTF-8 bytes with
        // isPrivate false.
        if (TextUtils.isEmpty(eventDetail) || TextUtils.isEmpty(eventId)) {
            return;
        }
        try {
            sendCustomLog(eventId, false, eventDetail.getBytes("utf-8"));
            Logger.info("send","sendCustomLog,name:%s,content:%s",eventId,eventDetail);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void sendCustomLog(String eventId, boolean isPrivate, byte[] eventDetailBytes) {
        MessageSender.sendCustomLog(eventId, isPrivate, eventDetailBytes);
    }

    public void sendErrorLog(String msg) {
        MessageSender.sendErrorLog(msg);
    }

    /**
     * 设置当前页面名称
     */
    public void setCurrentPageName(String name){
        this.currentPageName = name;
    }

    public MobileAnalysis setHost(String host) {
        if ((host != null) && (host.length() > 0)) {
            String h = host.startsWith("http") ? host : ("http://" + host);
            this.host = h.endsWith("/") ? h : (h + "/");
        }
        return this;
    }

    /**
     * A null set is ignored; a non-null set is kept by reference, not copied.
     */
    public MobileAnalysis setMonitorDnsHosts(Set<String> monitorDnsHosts){
        if (monitorDnsHosts != null){
            this.monitorDnsHosts = monitorDnsHosts;
        }

        return this;
    }

    public MobileAnalysis setXData(String xData) {
        this.xData = xData;
        return this;
    }

    public void startSession(Context cxt) {
        // Cached benchmark data is sent and the event handler is told of the new session before
        // the start time is set and queued events are flushed.
        BenchmarkReporter.getInstance().sendCachedFile(cxt);
        EventHandler.getInstance().onSessionStart();
        startTime = System.currentTimeMillis();
        MessageSender.sendFlushRequest();
        // Registers the connectivity receiver once per session against the context stored by init.
        // Without a prior init that context is null, and register does nothing.
        if (eventReceiver == null) {
            eventReceiver = new MobileAnalysis.EventBroadcastReceiver();
            eventReceiver.register(context);
        }
        MessageSender.sendUpload(getUrlPathCdp(), "com_netease_tech_event");
        MessageSender.sendSessionStart(cxt);
        MessageSender.sendUpload(getUrlPathCdp(), "com_netease_tech_error");
        OomMonitor.checkRecords();
        // running turns true only after every start step is queued; endSession sets it back to
        // false.
        running = true;

    }

    /**
     * 自定义需要直接访问dns的domain对应IP
     * @param domin 域名
     * @param ip    ip地址
     */
    public MobileAnalysis submitDirectDns(String domin, String ip) {
        if (TextUtils.isEmpty(domin) || TextUtils.isEmpty(ip)) {
            return this;
        }
        // Copies the current map, adds the entry and swaps the reference, so directDns never reads
        // a map that is being written.
        synchronized (this) {
            HashMap<String, String> map = new HashMap<String, String>(directDnsMap);
            map.put(domin, ip);
            directDnsMap = map;
        }
        return this;
    }

    /**
     * 自定义需要直接访问dns的domain对应IP
     * @param domin 域名
     * @param ipList 解析完成后的Ip列表，使用第一个地址
     */
    public MobileAnalysis submitDirectDns(String domin, List<String> ipList) {
        if (ipList == null || ipList.size() <= 0) {
            return this;
        }
        // Only the first address is used; the two-string overload then drops an empty domain or
        // address.
        return submitDirectDns(domin, ipList.get(0));
    }

    /**
     * 自定义需要直接访问dns的domain对应IP
     * @param dns 存储域名和IP的键值对
     */
    public MobileAnalysis submitDirectDns(Map<String, String> dns) {
        if (dns == null || dns.size() <= 0) {
            return this;
        }
        synchronized (this) {
            Map<String, String> map = new HashMap<String, String>(directDnsMap);
            map.putAll(dns);
            directDnsMap = map;
        }
        return this;
    }

    private void clearCacheIfAppidChanged(Context context) {
        // if appid changed, store cannot be used.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String appidStore = sp.getString("key_appid", null);
        // A missing stored appid counts as a change. On the first run this deletes the event and
        // error cache files before recording the current appid.
        if (TextUtils.isEmpty(appidStore) || !TextUtils.equals(appid, appidStore)) {
            DeviceUtils.deleteFile(context, "com_netease_tech_event");
            DeviceUtils.deleteFile(context, "com_netease_tech_error");

            sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("key_appid", appid);
            editor.commit();
        }
    }

    private SharedPreferences getHeaderPreferences(Context context) {
        return context.getSharedPreferences("com_netease_tech_event_header", Context.MODE_PRIVATE);
    }

    private boolean loadAppInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info == null) {
                Logger.error("ntes_analysis", "info is null.");
                return false;
            }
            // APPBI_APPKEY wins when it is present and non-empty; otherwise APPKEY is read.
            appid = info.metaData.containsKey("APPBI_APPKEY") && !TextUtils.isEmpty(info.metaData.get("APPBI_APPKEY").toString()) ? info.metaData.get("APPBI_APPKEY").toString() : info.metaData.get("APPKEY").toString();
            version = info.metaData.get("VERSION").toString();
            // An explicit inchannel wins. Otherwise the Channel metadata is used, or a fixed
            // default when it is absent.
            if (TextUtils.isEmpty(inchannel)){
                Object channelValue = info.metaData.get("Channel");
                channel = channelValue != null ? channelValue.toString() : "netease";
            }else{
                channel  = inchannel;
            }
            try {
                buildVersion = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception e) {
                // ignore.
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without a telephony service the method stops here, leaving model, os, operator and
            // resolution unset.
            if (tm == null) {
                Logger.warn("ntes_analysis", "No IMEI.");
                return false;
            }

            model = android.os.Build.MODEL;
            os = android.os.Build.VERSION.RELEASE;
            netTypeName = NetworkProxyUtils.getNetworkType(context);
            operator = tm.getSimOperatorName();

            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            display.getMetrics(dm);
            // Stored as width*height in pixels, e.g. 1080*1920.
            resolution = dm.widthPixels + "*" + dm.heightPixels;

            SharedPreferences header_preferences = getHeaderPreferences(context);
            if (header_preferences == null) {
                Logger.error("ntes_analysis", "header_preferences == null.");
                return false;
            }

            // 已保存的渠道优先
            SharedPreferences.Editor editor = header_preferences.edit();
            String channelStore = header_preferences.getString("channel", "");
            // A channel saved by an earlier run overrides the one just computed, so the first
            // channel recorded is kept.
            if (TextUtils.isEmpty(channelStore)) {
                editor.putString("channel", channel);
            } else {
                channel = channelStore;
            }

            editor.commit();

        } catch (PackageManager.NameNotFoundException e) {
            // The method still returns true after this failure.
            Logger.error("ntes_analysis", "NameNotFoundException", e, new Object[0]);
        }

        return true;
    }

    EventBroadcastReceiver eventReceiver;

    /**
     * On connectivity changes, asks MessageSender to flush only when the event handler is offline
     * and isNetworkAvailable reports a connection.
     */
    private class EventBroadcastReceiver extends BroadcastReceiver {
        public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (CONNECTIVITY_CHANGE_ACTION.equals(action)) {
                if (EventHandler.getInstance().getState() == EventHandler.STATE_OFFLINE
                        && isNetworkAvailable(MobileAnalysis.this.context)) {
                    MessageSender.sendFlushRequest();
                }
            }
        }

        public void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(CONNECTIVITY_CHANGE_ACTION);
            // A null context skips registration without error.
            if (context != null) {
                context.registerReceiver(this, filter);
            }
        }

        public void unregister(Context context) {
            if (context != null) {
                context.unregisterReceiver(this);
            }
        }
    }
}
