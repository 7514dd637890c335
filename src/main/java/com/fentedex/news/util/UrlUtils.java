package com.fentedex.news.util;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Query parameters of deep links, and the signature of signed requests.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /** Each query parameter of the uri with its first value, in the order they appear. */
    public static Map<String, String> getQueryParameters(Uri uri) {
        Map<String, String> parameters = new LinkedHashMap<>();
        if (uri == null || uri.isOpaque()) {
            return parameters;
        }
        for (String name : uri.getQueryParameterNames()) {
            parameters.put(name, uri.getQueryParameter(name));
        }
        return parameters;
    }

    /**
     * The request signature: the lower-case hex MD5 of "key=value" pairs joined with "&" in key
     * order. Parameters without a value are left out.
     */
    public static String signParameters(TreeMap<String, String> parameters) {
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (joined.length() > 0) {
                joined.append('&');
            }
            joined.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return CryptoUtils.md5(joined.toString());
    }
}
