/*
 * Reports a host and its resolved IPs through DnsReportRequest when the DNS switch is on. If the
 * parsed response says the result was hijacked, each host and IP list it returns is handed to
 * MobileAnalysis.submitDirectDns. reportHost only wraps a single IP in a list and delegates, and
 * the request runs on the caller's thread, which waits for its JSON result.
 */
package com.netease.tech.analysis.dns;

import android.text.TextUtils;

import com.netease.tech.analysis.MobileAnalysis;
import com.netease.tech.analysis.config.FeatureSwitches;
import com.netease.tech.analysis.dns.report.DnsReportRequest;
import com.netease.tech.analysis.dns.report.model.DnsHostResult;
import com.netease.tech.analysis.dns.report.model.DnsResponse;

import java.util.ArrayList;
import java.util.List;

public class DnsReporter {
    /*
    在开关打开且host、ip有效时，上报相应DNS解析结果，并提交返回的直连DNS结果
     */
    public static void reportHost(String host, String ip) {
        if (!FeatureSwitches.dnsEnabled) {
            return;
        }
        // A null or empty ip reports nothing; host is not checked here but in reportHosts.
        if (!TextUtils.isEmpty(ip)) {
            List<String> list = new ArrayList<>();
            list.add(ip);
            reportHosts(host, list);
        }
    }
  /*
    在开关打开且host、ips有效时，上报相应DNS解析结果，并提交返回的直连DNS结果
     */
    public static void reportHosts(String host, List<String> ips) {
        // Checked again because reportHosts is public and can be called directly.
        if (!FeatureSwitches.dnsEnabled) {
            return;
        }
        if (TextUtils.isEmpty(host) || null == ips || ips.size() <= 0) {
            return;
        }

        DnsHostResult dnsHostResult = new DnsHostResult(host, ips);
        // An empty or null reply skips parsing, so nothing is submitted.
        String json = new DnsReportRequest(dnsHostResult).execute();
        if (!TextUtils.isEmpty(json)) {
            DnsResponse d = DnsResponse.parse(json);
            if (null != d && d.isHijacked()) {//DNS解析结果有误
                List<DnsHostResult> results = d.getResults();
                if (null != results && results.size() > 0) {
                    for (DnsHostResult result : results) {
                        // Null entries are skipped so one bad item does not stop the rest from
                        // being submitted.
                        if (null != result) {
                            MobileAnalysis.getInstance().submitDirectDns(result.getHost(), result.getIps());
                        }

                    }
                }
            }
        }
    }
}
