package com.netease.tech.analysis.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lookup record with host and resolved addresses kept as strings. A null host or ips leaves its
 * key out, and toJson returns null if building fails.
 */
public final class DnsEvent {
    private long eventTime;
    private String host;
    private String ips;

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("host", host);
            json.put("dp", ips);
            json.put("et", eventTime);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    public final void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public final void setHost(String lookupHost) {
        host = lookupHost;
    }

    public final void setIps(String joinedIps) {
        ips = joinedIps;
    }

    @Override
    public final String toString() {
        String info = "DnsEvent:{";
        info += host + "/" + ips + "} ";
        info += eventTime + "\r\n";
        return info;
    }
}
