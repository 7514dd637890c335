/*
 * Resolves one domain through the HTTP DNS server named by IpCacheDns and stores the answer in
 * that IpCacheDns's shared state. The raw response text goes into its preferences under the
 * domain, and the parsed addresses go into its in-memory ipCache. The blocking request runs on
 * whatever thread executes this runnable, and nothing is reported back; failures are only printed.
 */
package com.fentedex.news.network;

import android.text.TextUtils;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

public final class HttpDnsLookupRunnable implements Runnable {
    final IpCacheDns ipCacheDns;
    final String domain;

    public HttpDnsLookupRunnable(IpCacheDns ipCacheDns, String domain) {
        this.ipCacheDns = ipCacheDns;
        this.domain = domain;
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            // The query is a plain GET, with the domain appended unencoded as the dn parameter.
            URL url = new URL("http://" + IpCacheDns.httpDnsServer() + "/d?dn=" + domain);
            connection = (HttpURLConnection) HttpInstrumentation.openConnection(url);
            connection.setRequestMethod("GET");
            // Connecting and reading each give up after ten seconds, which ends in the IOException
            // branch.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int responseCode = connection.getResponseCode();
            // Any status other than 200 leaves both the preferences and the cache unchanged.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, so a multi-line answer reaches parseIps
                    // as one string.
                    response.append(line);
                }
                String content = response.toString();
                if (TextUtils.isEmpty(content)) {
                    // An empty answer is still remembered as an empty string for the domain, while
                    // the in-memory cache keeps whatever it held.
                    ipCacheDns.prefs.edit().putString(domain, "").apply();
                } else {
                    List<InetAddress> ip = IpCacheDns.parseIps(content);
                    // Only an answer that parses to at least one address is stored, and then in
                    // both places.
                    if (ip != null && ip.size() > 0) {
                        ipCacheDns.prefs.edit().putString(domain, content).apply();
                        ipCacheDns.ipCache.put(domain, ip);
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader and disconnecting run on every path, including after an
            // exception.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
