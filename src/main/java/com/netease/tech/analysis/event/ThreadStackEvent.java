/*
 * Snapshot of the main thread's stack with the build version and page name, turned into JSON under
 * "et", "bt", "bv" and "pg". The timestamp is fixed at construction, and captureStack can be
 * called from any thread to read the main thread's stack at that moment.
 */
package com.netease.tech.analysis.event;

import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ThreadStackEvent {
    private List<String> stackTrace;
    private long eventTime;
    private String pageName;
    private String buildVersion;

    public ThreadStackEvent() {
        // Set at construction, so a later captureStack does not move the event time.
        eventTime = System.currentTimeMillis();
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("et", eventTime);
            if (null != stackTrace && stackTrace.size() > 0) {
                JSONArray array = new JSONArray();
                for (String stack : stackTrace) {
                    if (!TextUtils.isEmpty(stack)) {
                        array.put(stack);
                    }
                }
                // "bt" is left out when every frame was empty, not only when the list is null.
                if (array.length() > 0) {
                    json.put("bt", array);
                }
            }
            json.put("bv", buildVersion);
            json.put("pg", pageName);
            return json;
        } catch (JSONException e) {
            //do nothing
        }

        // Callers get null on JSONException.
        return null;
    }

    public final void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public final void captureStack() {
        Thread thread = Looper.getMainLooper().getThread();
        StackTraceElement[] stackTraceElements = thread.getStackTrace();
        // With no frames returned, stackTrace keeps its earlier value, null if never captured.
        if (null != stackTraceElements && stackTraceElements.length > 0) {
            stackTrace = new ArrayList<String>();
            for (StackTraceElement e : stackTraceElements) {
                if (null != e) {
                    stackTrace.add(e.toString());
                }
            }
        }
    }

    public final void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

}
