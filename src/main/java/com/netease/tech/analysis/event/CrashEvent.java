/*
 * Holds one crash report: the crash details passed to the six-argument constructor plus a device
 * snapshot that collectDeviceInfo takes at construction time (time, build version, heap and system
 * memory, external storage, ABI, fingerprint and session id). toJson writes the fields under short
 * keys and fromJson reads the same keys back, so the two must change together. The no-argument
 * constructor, used by fromJson, skips the snapshot and leaves fields at their defaults until the
 * JSON fills them. fromJson returns null for empty or malformed input.
 */
package com.netease.tech.analysis.event;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.netease.tech.analysis.MobileAnalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashEvent {

    /**
     * Stored as a double although collectDeviceInfo fills it from a long millisecond clock.
     */
    double crashTime;                       //崩溃时间
    String crashName;                       //崩溃名称
    int type;                               //崩溃类型
    String info;                            //崩溃信息
    List<String> stackTrace;                //堆栈信息
    String thread;                          //线程
    String buildVersion;                    //app版本
    long usedMemory;                        //已使用内存
    long freeMemory;                        //剩余内存
    long diskFree;                          //可用磁盘空间
    long diskTotal;                         //总磁盘空间
    String abi;                             //ABI版本 应用程序二进制接口， 指应用程序与操作系统之间的底层接口。
    String rom;
    String sessionId;
    Map<String, String> extra;

    /**
     * No device info is collected here; every field stays at its default until set.
     */
    public CrashEvent() {
    }

    public CrashEvent(String crashName, int type, String info, List<String> stackTrace, String thread, Map<String, String> extra) {
        this.crashName = crashName;
        this.type = type;
        this.info = info;
        this.stackTrace = stackTrace;
        this.thread = thread;
        this.extra = extra;
        // The snapshot runs after the crash details are stored, so crashTime is the construction
        // time of this object.
        collectDeviceInfo();
    }

    public static CrashEvent fromJson(String strJson) {
        if (TextUtils.isEmpty(strJson)) {
            return null;
        }

        try {
            CrashEvent event = new CrashEvent();
            JSONObject json = new JSONObject(strJson);
            // optDouble yields NaN when "ct" is missing, while optString gives "" and optInt or
            // optLong give 0 for missing keys.
            event.crashTime = json.optDouble("ct");
            event.crashName = json.optString("en");
            event.type = json.optInt("tp");
            event.info = json.optString("er");
            JSONArray array = json.optJSONArray("bt");
            // An empty array leaves stackTrace null, and blank items are dropped, so ["a",""]
            // becomes ["a"].
            if (null != array && array.length() > 0) {
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    String item = array.getString(i);
                    if (!TextUtils.isEmpty(item)) {
                        list.add(item);
                    }
                }
                event.stackTrace = list;
            }
            event.thread = json.optString("ti");
            event.buildVersion = json.optString("bv");
            event.usedMemory = json.optLong("um");
            event.freeMemory = json.optLong("fm");
            event.diskFree = json.optLong("dfs");
            event.diskTotal = json.optLong("ds");
            event.abi = json.optString("abi");
            event.rom = json.optString("rom");
            event.sessionId = json.optString("csid");

            JSONObject extraJson = json.optJSONObject("ei");
            // Each value is read with optString, so non-string JSON values are stored as their
            // string form.
            if (null != extraJson && extraJson.length() > 0) {
                Map<String, String> map = new HashMap<String, String>();
                Iterator<String> it = extraJson.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String val = extraJson.optString(key);
                    map.put(key, val);
                }
                event.extra = map;
            }
            return event;
        } catch (JSONException e) {
            // The stack trace is printed and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    private void collectDeviceInfo() {
        this.crashTime = System.currentTimeMillis();
        this.buildVersion = String.valueOf(MobileAnalysis.getInstance().getBuildVersion());

        // Heap bytes in use by this process: the runtime's total heap minus its free heap.
        this.usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        Context context = MobileAnalysis.getInstance().getContext();
        if (null != context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if (null != activityManager) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // System available memory converted to whole MiB, e.g. 1,572,864,000 bytes /
                // 1,048,576 = 1500.0 → 1500, while usedMemory and the disk fields stay in bytes.
                this.freeMemory = (long) (memoryInfo.availMem / (1024 * 1024f));
            }
        }

        // StatFs.getAvailableBytes and getTotalBytes need API 18 (JELLY_BEAN_MR2); on older
        // devices or unmounted storage both disk fields stay 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            try {
                StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
                        .getPath());
                this.diskFree = statFs.getAvailableBytes();
                this.diskTotal = statFs.getTotalBytes();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        this.abi = Build.CPU_ABI;
        this.rom = Build.FINGERPRINT;
        this.sessionId = MobileAnalysis.getInstance().getSessionId();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // put rejects NaN, so a crashTime of NaN (as fromJson gives when "ct" is absent)
            // throws here and the empty object is returned.
            json.put("ct", crashTime);
            json.put("en", crashName);
            json.put("tp", type);
            json.put("er", info);
            // Like "ei" below, "bt" is written only when non-empty, matching what fromJson
            // accepts.
            if (null != stackTrace && stackTrace.size() > 0) {
                JSONArray array = new JSONArray(stackTrace);
                json.put("bt", array);
            }
            json.put("ti", thread);
            json.put("bv", buildVersion);
            json.put("um", usedMemory);
            json.put("fm", freeMemory);
            json.put("dfs", diskFree);
            json.put("ds", diskTotal);
            json.put("abi", abi);
            json.put("rom", rom);
            json.put("csid", sessionId);
            if (null != extra && extra.size() > 0) {
                JSONObject extraJson = new JSONObject(extra);
                json.put("ei", extraJson);
            }
            return json;
        } catch (JSONException e) {
            //do nothing
        }
        // Unlike the other event classes, this never returns null; a JSONException leaves only the
        // keys written before it.
        return json;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStackTrace(List<String> stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    /**
     * True if either the stack list or the extra map holds at least one entry.
     */
    public boolean hasStackOrExtra() {
        return (null != stackTrace && stackTrace.size() > 0) || (null != extra && extra.size() > 0);
    }

    @Override
    public String toString() {
        return "CrashEvent{" +
                "crashTime=" + crashTime +
                ", buildVersion='" + buildVersion + '\'' +
                ", usedMemory=" + usedMemory +
                ", freeMemory=" + freeMemory +
                ", diskFree=" + diskFree +
                ", diskTotal=" + diskTotal +
                ", abi='" + abi + '\'' +
                ", rom='" + rom + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", crashName='" + crashName + '\'' +
                ", type=" + type +
                ", info='" + info + '\'' +
                ", stackTrace=" + stackTrace +
                ", thread='" + thread + '\'' +
                ", extra=" + extra +
                '}';
    }
}
