/*
 * Maps one host name and its address strings to and from a JSON object with keys "host" and "ip".
 */
package com.netease.tech.analysis.dns.report.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DnsHostResult {

	String host;
	List<String> ips;

	DnsHostResult() {
	}

	public DnsHostResult(String h, List<String> ips) {
		this.host = h;
		this.ips = ips;

	}

	/**
	 * A null object gives null; a missing or empty "ip" array leaves ips null rather than an empty
	 * list.
	 */
	public static DnsHostResult parse(JSONObject json) {
		if (json != null) {
			DnsHostResult result = new DnsHostResult();
			result.host = (String) json.opt("host");
			JSONArray ja = json.optJSONArray("ip");
			if (ja != null && ja.length() > 0) {
				result.ips = new ArrayList<String>();
				for (int i = 0; i < ja.length(); i++) {
					result.ips.add(ja.optString(i));
				}
			}
			return result;
		}
		return null;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("host", host);
			// Leaving out "ip" when there are no addresses matches parse, so a null ips list
			// survives a round trip.
			if (ips != null && ips.size() > 0) {
				json.put("ip", new JSONArray(ips));
			}
		} catch (JSONException e) {
		}
		return json;

	}

	public String getHost() {
		return host;
	}

	public List<String> getIps() {
		return ips;
	}

}
