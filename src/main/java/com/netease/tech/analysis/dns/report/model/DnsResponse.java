/*
 * Parses the server's DNS check reply into a status, a hijack flag and a list of per-host results.
 */
package com.netease.tech.analysis.dns.report.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DnsResponse {

	String status;
	int hijack;
	List<DnsHostResult> results;

	public static DnsResponse parse(String body) {
		// Empty or malformed bodies return null; a missing "status" gives "", a missing "hijack"
		// gives 0, and an entry that is not an object adds a null result.
		if (!TextUtils.isEmpty(body)) {
			try {
				DnsResponse response = new DnsResponse();
				JSONObject json = new JSONObject(body);
				response.status = json.optString("status");
				response.hijack = json.optInt("hijack");
				JSONArray ja = json.optJSONArray("results");
				if (ja != null && ja.length() > 0) {
					response.results = new ArrayList<DnsHostResult>();
					for (int i = 0; i < ja.length(); i++) {
						DnsHostResult result = DnsHostResult.parse(ja.optJSONObject(i));
						response.results.add(result);
					}
				}

				return response;
			} catch (JSONException e) {

			}
		}
		return null;
	}

	public boolean isHijacked() {
		// Only the value 1 counts as hijacked.
		return hijack == 1 ? true : false;
	}

	public List<DnsHostResult> getResults() {
		return results;
	}

}
