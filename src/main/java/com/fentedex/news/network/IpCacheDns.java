/*
 * Resolves hostnames for OkHttp. While the httpdns switch is on, it prefers a per-host address
 * cache over the system resolver. The singleton loads the API host's saved address string from
 * private preferences when it is built. refresh() then runs remote config, an HTTP-DNS lookup and
 * a system lookup on a background thread. The cache map and the switch are shared between that
 * thread and the threads OkHttp calls lookup on. A system answer in IPv6 form turns the switch off
 * and saves that, so later launches start with it off.
 */
package com.fentedex.news.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

public final class IpCacheDns implements Dns {

    private static String prefsName = "ip_cache";
    private static String ipv6Key = "ipv6";

    /**
     * Built eagerly when the class loads, so App.instance must already be set by then or the
     * constructor fails.
     */
    private static IpCacheDns instance = new IpCacheDns();

    boolean httpDnsEnabled;
    Map<String, List<InetAddress>> ipCache;
    SharedPreferences prefs;
    /**
     * Guards the single analytics report of the resolved address; the instance is a singleton, so
     * this means once per process.
     */
    private boolean ipReported;

    private IpCacheDns() {
        httpDnsEnabled = true;
        ipCache = new ConcurrentHashMap<>();
        prefs = App.instance.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        boolean ipv6 = prefs.getBoolean(ipv6Key, false);

        if (ipv6) {
            //禁用httpdns
            httpDnsEnabled = false;
        }

        // The saved value uses the parseIps format. An absent or unparseable entry leaves the
        // cache empty, and lookups then fall to the system resolver.
        String content = prefs.getString("api.portal.example", null);
        List<InetAddress> inetAddresses = parseIps(content);
        if (inetAddresses != null && inetAddresses.size() > 0) {
            ipCache.put("api.portal.example", inetAddresses);
        }
    }

    public static IpCacheDns getInstance() {
        return instance;
    }

    /**
     * The HTTP-DNS server (host[:port]) asked by HttpDnsLookupRunnable: the "project_mode" setting
     * "httpdns" (set for a test or local run), else the public resolver.
     */
    static String httpDnsServer() {
        SharedPreferences mode = App.instance.getSharedPreferences("project_mode", Context.MODE_PRIVATE);
        String server = mode.getString("httpdns", null);
        return TextUtils.isEmpty(server) ? "119.29.29.29" : server;
    }

    @Override
    public final List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (!httpDnsEnabled) {
            return SYSTEM.lookup(hostname);
        }
        // An empty cached list counts as a miss, so a failed HTTP-DNS fill never blocks
        // resolution.
        if (hostname != null && ipCache.get(hostname) != null && ipCache.get(hostname).size() > 0) {
            return ipCache.get(hostname);
        }
        return SYSTEM.lookup(hostname);
    }

    // Uses only the part before the first comma; addresses in it are separated by semicolons.
    static List<InetAddress> parseIps(String content) {
        List<InetAddress> inetAddresses = new ArrayList<>();
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        if (content.contains(",")) {
            content = content.split(",")[0];
        }

        String[] split;
        if (content.contains(";")) {
            split = content.split(";");
        } else {
            split = new String[]{content};
        }

        if (split != null && split.length > 0) {
            for (String item : split) {
                InetAddress inetAddress;
                try {
                    inetAddress = InetAddress.getByName(item);
                    inetAddresses.add(inetAddress);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
        }
        return inetAddresses;
    }

    public final void refresh() {
        // Each call starts a new thread. The steps run in order on it, so the switch check below
        // sees whatever remote config set.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Updates the httpdns switch from remote config, then fills the cache over HTTP-DNS.
                new RemoteConfigFetchRunnable(IpCacheDns.this).run();
                if (httpDnsEnabled) {
                    new HttpDnsLookupRunnable(IpCacheDns.this, "api.portal.example").run();
                }
                String ip = null;
                try {
                    InetAddress[] list = InetAddress.getAllByName("api.portal.example");
                    if (list != null && list.length > 0) {
                        InetAddress address = list[0];
                        // Only the first system address is examined, and a colon marks an IPv6
                        // literal. This path only ever stores the flag as true.
                        if (address.getHostAddress().contains(":")) {
                            httpDnsEnabled = false;
                            prefs.edit().putBoolean(ipv6Key, !httpDnsEnabled).apply();
                        }
                        ip = address.getHostAddress();
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    // Other exceptions leave ip null, so only the cache branch below can still
                    // produce a report.
                    ip = "unknowhost";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A usable cache entry replaces the system answer in the report, with a prefix
                // that tells the two sources apart.
                if (httpDnsEnabled && ipCache.get("api.portal.example") != null && ipCache.get("api.portal.example").size() > 0) {
                    ip = "httpdns " + ipCache.get("api.portal.example").get(0).getHostAddress();
                }

                if (!ipReported && ip != null) {
                    AnalyticsHelper.logEvent("net_dns_ip", "ip", ip);
                    ipReported = true;
                }
                //预解析
                try {
                    // The result is discarded; the lookup only warms the system resolver for the
                    // asset host.
                    InetAddress.getAllByName("assets.portal.example");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
