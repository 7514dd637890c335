/*
 * Builds a DNS result report whose URL is the analysis host plus "dns_result", starting with the
 * one host result given to the constructor.
 */
package com.netease.tech.analysis.dns.report;

import com.netease.tech.analysis.MobileAnalysis;
import com.netease.tech.analysis.dns.report.model.DnsHostResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DnsReportRequest extends ReportRequestBase {

	List<DnsHostResult> hosts = new ArrayList<DnsHostResult>();

	public DnsReportRequest(DnsHostResult result) {
		hosts.add(result);
	}

	@Override
	String getUrl() {
		return MobileAnalysis.getInstance().getHost() + "dns_result";
	}

	@Override
	public JSONObject toJson() {
		// Produces {"appcode": ..., "hosts": [...]}; hosts is left out when the list is empty, and
		// a JSONException keeps the fields written so far.
		JSONObject json = new JSONObject();
		try {
			json.put("appcode", MobileAnalysis.getInstance().getAppid());
			if (hosts != null && hosts.size() > 0) {
				JSONArray hostsArray = new JSONArray();
				for (DnsHostResult host : hosts) {
					hostsArray.put(host.toJson());
				}
				json.put("hosts", hostsArray);
			}

		} catch (JSONException e) {
		}
		return json;
	}

}
