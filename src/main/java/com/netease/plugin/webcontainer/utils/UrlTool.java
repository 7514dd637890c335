/*
 * Rebuilds URLs with extra query parameters and decides whether a URL is loaded straight into a
 * WebView. addTimeAndLoginState builds a parameter map and hands it to addParams. addParams splits
 * off any fragment, parses the rest with android.net.Uri, merges the existing query into the map
 * without overriding the new keys, and reassembles scheme, authority, path, query and fragment.
 * appendCookieRedirect picks its branch with isInsertIframeForAutoLogin, a host and path match
 * against the constants below.
 */
package com.netease.plugin.webcontainer.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;


import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class UrlTool {
    // 免登字段
    protected static String AUTO_LOGIN_STRING = "autologin=yes";
    /**
     * These are matched as substrings of the lower-cased host, so any host containing one of these
     * values also matches.
     */
    protected static String SPORTYBET = "site-one.example";
    protected static String SPORTYBET_CDN = "cdn-one.example";
    protected static String EASEBET = "site-two.example";
    String operId = "1";

    public UrlTool() {
    }

    public static String addTimeAndLoginState(String urlPro, boolean needT, boolean needL) {
        if (!TextUtils.isEmpty(urlPro)) {
            HashMap<String, String> hashMap = new HashMap();
            if (needT) {
                // Dividing milliseconds by 10000 gives a value that changes once every ten
                // seconds; for example, 123456 ms gives 12.
                hashMap.put("time", "" + System.currentTimeMillis() / 10000L);
            }

            // With needT false the map is empty, so addParams returns the URL unchanged.
            return addParams(urlPro, hashMap);
        } else {
            return urlPro;
        }
    }

    // 批量加个params
    public static String addParams(String url, HashMap<String, String> params) {
        // Null or empty params return the input untouched. Otherwise the caller's map is filled
        // with the URL's existing query pairs, so this call changes the map.
        if (params != null && params.size() != 0) {
            String sharp = null;
            int indexSharp = url.indexOf("#");
            String tempUrl = null;
            // Only a '#' after the first character counts as a fragment; a '#' at position 0 stays
            // in the part that is parsed.
            if (indexSharp > 0) {
                tempUrl = url.substring(0, indexSharp);
            } else {
                tempUrl = url;
            }

            if (indexSharp > 0) {
                sharp = url.substring(indexSharp);
            }

            // Encoded accessors are used, so already percent-encoded path and query text is copied
            // back without decoding.
            Uri nURL = Uri.parse(tempUrl);
            String path = nURL.getEncodedPath();
            String scheme = nURL.getScheme();
            String host = nURL.getHost();
            String query = nURL.getEncodedQuery();
            StringBuffer buffer = new StringBuffer();
            buffer.append(scheme);
            buffer.append("://");
            // The encoded authority keeps any user info and port, which getHost alone would drop.
            buffer.append(nURL.getEncodedAuthority());
            buffer.append(path);
            if (params != null && params.size() > 0) {
                if (!TextUtils.isEmpty(query)) {
                    // Example: query "a=1&b=2" with params {b=9} keeps b at 9 and adds a=1,
                    // because a key already in params is skipped.
                    String[] querys = query.split("&");
                    if (querys != null && querys.length > 0) {
                        for(int i = 0; i < querys.length; ++i) {
                            String q = querys[i];
                            if (q != null) {
                                // Each pair is split at the first '=' only, so "a=b=c" keeps "b=c"
                                // and "k=" keeps an empty value; a bare "flag" gets an empty value.
                                String[] param = q.split("=", 2);
                                // 已有的参数不覆盖新加的参数
                                if (param != null && param.length > 0 && params.get(param[0]) == null) {
                                    params.put(param[0], param.length == 2 ? param[1] : "");
                                }
                            }
                        }
                    }
                }

                // Keys come out in HashMap order, not in URL or insertion order. Values are
                // appended as given, without URL encoding.
                if (params.size() > 0) {
                    buffer.append("?");
                    Iterator key = params.keySet().iterator();

                    while(key.hasNext()) {
                        String keyP = (String)key.next();
                        buffer.append(keyP);
                        buffer.append("=");
                        buffer.append(params.get(keyP));
                        buffer.append("&");
                    }

                    // Drops the trailing '&' left by the loop; the map is non-empty here, so at
                    // least one pair was written.
                    buffer.deleteCharAt(buffer.length() - 1);
                }
            }

            if (sharp != null) {
                buffer.append(sharp);
            }

            return buffer.toString();
        } else {
            return url;
        }
    }

    public static void appendCookieRedirect(WebView view, String url) {
        // Only URLs that fail the host and path check, or that already contain the extend-location
        // path, are loaded into the view here.
        if (isInsertIframeForAutoLogin(url) && !url.contains("accessToken/extend?location=")) {
            try {
                URLEncoder.encode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            view.loadUrl(url);
        }
    }

    private static boolean isInsertIframeForAutoLogin(String url) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            // True when the lower-cased host contains any of the three host constants, or the
            // lower-cased path contains the auto-login marker. A null URL, or a null host and
            // path, gives false.
            if (uri != null && ((uri.getHost() != null && (uri.getHost().toLowerCase().contains(SPORTYBET) || uri.getHost().toLowerCase().contains(SPORTYBET_CDN) || uri.getHost().toLowerCase().contains(EASEBET))) || (uri.getPath() != null && uri.getPath().toLowerCase().contains(AUTO_LOGIN_STRING)))) {
                return true;
            }

            return false;
        } else {
            return false;
        }
    }
}
