/*
 * Holds one large-object sample with its size, stack text and time, and serializes it for upload.
 * toJson writes "et" and "sz" and splits the stack into one array entry per line under "st".
 */
package com.netease.tech.analysis.event;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BigObjectEvent {
    private float size;
    private String stack;
    private long eventTime;

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("et", eventTime);
            json.put("sz", size);
            if (!TextUtils.isEmpty(stack)) {
                // Runs of CR and LF count as one break, so "a\r\n\r\nb" becomes ["a","b"].
                String[] stacks = stack.split("[\r\n]+");
                JSONArray array = new JSONArray();
                for (String stack : stacks) {
                    if (null != stack) {
                        array.put(stack);
                    }
                }
                // "st" is left out entirely when the stack is null or empty.
                json.put("st", array);
            }
            return json;
        } catch (JSONException e) {
            // Callers get null on JSONException and must handle it.
            return null;
        }
    }

    public final void setStack(String stack) {
        this.stack = stack;
    }

    public final void setSize(float size) {
        this.size = size;
    }

    public final void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    @Override
    public final String toString() {
        String tag = "BigObjectEvent:{\r\n";
        tag += "size = " + size + "\r\n";
        tag += "stack = " + stack + "\r\n";
        tag += "eventTime = " + eventTime + "\r\n";
        tag += "\r\n} \r\n";
        return tag;
    }
}
