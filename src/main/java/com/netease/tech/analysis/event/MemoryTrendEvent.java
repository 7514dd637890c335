/*
 * Holds one memory sample (type, used and free memory, time and an extra string) and turns it into
 * a JSON object under short keys. A null extras leaves "p" out, since put with null removes the
 * key.
 */
package com.netease.tech.analysis.event;

import org.json.JSONException;
import org.json.JSONObject;

public final class MemoryTrendEvent {
    private float memoryUsed;
    private int type;
    private float memoryFree;
    private long eventTime;
    private String extras;

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("t", type);
            json.put("f", memoryFree);
            json.put("u", memoryUsed);
            json.put("et", eventTime);
            json.put("p", extras);
            return json;
        } catch (JSONException e) {
            // Returns null on JSONException, e.g. when a memory value is NaN or infinite, which
            // put rejects.
            return null;
        }
    }

    public final void setExtras(String extras) {
        this.extras = extras;
    }

    public final void setMemoryUsed(float memoryUsed) {
        this.memoryUsed = memoryUsed;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * The only getter; the other fields are reachable only through toJson and toString.
     */
    public final float getMemoryUsed() {
        return memoryUsed;
    }

    public final void setMemoryFree(float memoryFree) {
        this.memoryFree = memoryFree;
    }

    @Override
    public final String toString() {
        String tag = "MemoryTrendEvent:{\r\n";
        tag += "type = " + type + "\r\n";
        tag += "memoryUsed = " + memoryUsed + "\r\n";
        tag += "memoryFree = " + memoryFree + "\r\n";
        tag += "extras = " + extras + "\r\n";
        tag += "eventTime = " + eventTime + "\r\n";
        tag += "\r\n} \r\n";
        return tag;
    }
}
