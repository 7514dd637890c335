package com.netease.tech.analysis.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lookup record with host and port kept as strings. A null host or port leaves its key out, and
 * toJson returns null if building fails.
 */
public final class DnsEvent {
    private long eventTime;
    private String host;
    private String dnsPort;

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("host", host);
            json.put("dp", dnsPort);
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

    public final void setDnsPort(String port) {
        dnsPort = port;
    }

    @Override
    public final String toString() {
        String info = "DnsEvent:{";
        info += host + "/" + dnsPort + "} ";
        info += eventTime + "\r\n";
        return info;
    }
}
