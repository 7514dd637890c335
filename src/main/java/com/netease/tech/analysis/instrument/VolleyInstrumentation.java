/*
 * Volley hooks that feed the same thread-local EventTracer event as the other network hooks,
 * active only while MobileAnalysis reports Volley tracing enabled.
 */
package com.netease.tech.analysis.instrument;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.BasicNetwork;
import com.netease.tech.analysis.MobileAnalysis;
import com.netease.tech.analysis.trace.EventTracer;

public class VolleyInstrumentation {

    public static byte[] getBody(byte[] body) {
        if (MobileAnalysis.getInstance().isEnableVolley()) {
            if (body != null) {
                // Trace type 13 stores the body length as the response bits; a null body records
                // nothing but is still returned.
                EventTracer.getInstance().trace(13, body.length);
            }
        }
        return body;
    }

    public static void performRequest(NetworkResponse response, boolean isBeforePerformRequest, BasicNetwork basicNetwork, Request<?> request) {
        if (MobileAnalysis.getInstance().isEnableVolley()) {
            if (isBeforePerformRequest) {
                String url = request.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    EventTracer.getInstance().trace(1, url);
                }
            } else {
                if (response != null) {
                    int responseCode = response.statusCode;
                    // No message or request size is read here, so null and -1 are sent and the
                    // request size stays unset. Response data of 2048 bytes reports 2048, and a
                    // null data array reports -1.
                    String net = null;
                    long requestSize = -1;
                    long responseSize = -1;
                    responseSize = response.data != null ? response.data.length : -1;
                    EventTracer.getInstance().trace(12, responseCode, net, requestSize, responseSize);
                }
            }
        }
    }

}
