/*
 * Records the timestamps, sizes, response code and error text of one HTTP exchange, filled in
 * through setters and written by toJson under short keys. Zero means unset for every time field,
 * and reset restores that state so an instance can be reused. isValid both checks and rewrites: it
 * needs url, start, request and response times in non-decreasing order and skips DNS, socket and
 * SSL phases that are wholly unset. It then sets endTime and responseEnd to the same value and may
 * copy fallbackBits into requestBits, so toJson output depends on whether isValid ran first.
 */
package com.netease.tech.analysis.event;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

//对HTTP/HTTPS事件的抽象，包括URL，DNS时间，网络时间，TTFB（Time To First Byte）时间等
public final class HttpEvent {
    /**
     * Package-private, and within this class read only through getType.
     */
    int type;                           //类型

    private String url;                 //完整URL
    private long startTime;             //开始时间
    private long dnsStart;              //DNS开始时间
    private long dnsEnd;                //DNS结束时间
    private long socketStart;           //Socket连接开始时间
    private long socketEnd;             //Socket连接结束时间
    private long sslStart;              //SSL握手开始时间
    private long sslEnd;                //SSL握手结束时间
    private long requestStart;          //请求开始时间
    private long requestEnd;            //请求结束时间
    private long responseStart;         //接收首字节时间
    private long responseEnd;           //接收尾字节时间

    private int requestBits;            //上行数据量
    private int fallbackBits;           //requestBits为空时使用的上行数据量
    private int responseBits;           //下行数据量

    private int responseCode;           //服务器响应码
    private long endTime;               //结束时间
    private String errorMessage;        //错误消息

    /**
     * Calling reset makes url and errorMessage start as "" rather than null.
     */
    public HttpEvent() {
        reset();
    }

    public final void reset() {
        type = 0;
        url = "";
        startTime = 0;
        endTime = 0;
        responseCode = 0;

        requestBits = 0;
        responseBits = 0;
        fallbackBits = 0;
        errorMessage = "";

        dnsStart = 0;
        dnsEnd = 0;

        socketStart = 0;
        socketEnd = 0;

        sslStart = 0;
        sslEnd = 0;

        requestStart = 0;
        requestEnd = 0;

        responseStart = 0;
        responseEnd = 0;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setStartTime(long time) {
        startTime = time;
    }

    public final void setUrl(String str) {
        url = str;
    }

    public final void setResponseCode(int code) {
        responseCode = code;
    }

    public final void setEndTime(long time) {
        endTime = time;
    }

    /*
    检测HttpEvent中记录的一系列时间戳是否符合条件（相互递增、不出现空值）
     */
    public final boolean isValid() {
        // Required: StartTime, Url
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A timestamp of 0 cannot be told apart from unset, so a start at time 0 is rejected.
        if (startTime == 0) {
            return false;
        }

        // Checkpoint, adjusted in order
        long prevEnd = startTime;

        // Optional: DnsStart, DnsEnd
        if (dnsStart != 0 || dnsEnd != 0) {
            // A phase counts as present when either end is set; then it must start at or after the
            // previous phase's end and end no earlier than it starts, e.g. with startTime 100 a
            // dnsStart of 0 and dnsEnd of 120 fails.
            if (prevEnd > dnsStart || dnsStart > dnsEnd) {
                return false;
            } else {
                prevEnd = dnsEnd;
            }
        }

        // Optional: SocketStart, SocketEnd
        if (socketStart != 0 || socketEnd != 0) {
            if (prevEnd > socketStart || socketStart > socketEnd) {
                return false;
            } else {
                prevEnd = socketEnd;
            }
        }

        // Optional: SslStart, SslEnd
        if (sslStart != 0 || sslEnd != 0) {
            if (prevEnd > sslStart || sslStart > sslEnd) {
                return false;
            } else {
                prevEnd = sslEnd;
            }
        }

        // Required: RequestStart, RequestEnd
        if (requestStart == 0) {
            // Unlike the optional phases, the request phase must have both ends set.
            return false;
        }
        if (requestEnd == 0) {
            return false;
        }
        if (prevEnd > requestStart || requestStart > requestEnd) {
            return false;
        } else {
            prevEnd = requestEnd;
        }

        // Required: ResponseStart, EndTime
        if (responseStart == 0) {
            return false;
        }
        if (endTime == 0) {
            return false;
        }
        // responseEnd is optional; the later of responseEnd and endTime is taken as the end, e.g.
        // start 100, DNS 100–120, request 130–140, responseStart 150, responseEnd 0, endTime 170
        // passes and both become 170.
        long maxEnd = Math.max(responseEnd, endTime);
        if (prevEnd > responseStart || responseStart > maxEnd) {
            return false;
        } else {
            // This write-back makes a second isValid call see identical values and give the same
            // answer.
            endTime = maxEnd;
            responseEnd = maxEnd;
        }

        // Use fallbackBits when requestBits is unset
        if (requestBits == 0 && fallbackBits != 0) {
            // requestBits stays 0 only if both are unset.
            requestBits = fallbackBits;
        }

        return true;
    }

    /**
     * No checks are made here; raw values, including zeros for unset phases, are written as they
     * are.
     */
    public final JSONObject toJson() {
        JSONObject event = new JSONObject();
        try {
            event.put("n", url);
            event.put("st", startTime);
            event.put("et", endTime);
            event.put("c", responseCode);
            event.put("rqs", requestBits);
            event.put("rps", responseBits);
            event.put("e", errorMessage);
            event.put("dst", dnsStart);
            event.put("det", dnsEnd);
            event.put("tst", socketStart);
            event.put("tet", socketEnd);
            event.put("sst", sslStart);
            event.put("set", sslEnd);
            event.put("rst", requestStart);
            event.put("ret", requestEnd);
            event.put("rpst", responseStart);
            event.put("rpet", responseEnd);
            return event;
        } catch (JSONException e) {
            // Callers get null on JSONException.
            return null;
        }
    }

    public final void setRequestBits(int bytes) {
        requestBits = bytes;
    }

    public final void setDnsStart(long dnsStart) {
        this.dnsStart = dnsStart;
    }

    public final int getType() {
        return type;
    }

    public final void setFallbackBits(int fallbackBits) {
        this.fallbackBits = fallbackBits;
    }

    public final void setDnsEnd(long dnsEnd) {
        this.dnsEnd = dnsEnd;
    }

    public final void setResponseBits(int responseBits) {
        this.responseBits = responseBits;
    }

    public final void setSocketStart(long startTime) {
        this.socketStart = startTime;
    }

    public final void setSocketEnd(long endTime) {
        this.socketEnd = endTime;
    }

    public final void setSslStart(long startTime) {
        this.sslStart = startTime;
    }

    public final void setSslEnd(long endTime) {
        this.sslEnd = endTime;
    }

    public final void setRequestStart(long requestStart) {
        this.requestStart = requestStart;
    }

    public final void setRequestEnd(long requestEnd) {
        this.requestEnd = requestEnd;
    }

    public final void setResponseStart(long responseStart) {
        this.responseStart = responseStart;
    }

    public final void setResponseEnd(long responseEnd) {
        this.responseEnd = responseEnd;
    }

    /**
     * Gives the offset of a timestamp from startTime, or -1 when it is 0 or negative, e.g. start
     * 100 and dnsEnd 120 give 20.
     */
    private long elapsed(long endTime) {
        if (endTime > 0) {
            return endTime - startTime;
        } else {
            return -1;
        }
    }

    @Override
    public final String toString() {
        String info = "HttpEvent:\r\n";
        info += startTime + ";" + url + "\r\n";
        info += responseCode + ";" + errorMessage + "\r\n";
        info += "DNS:" + elapsed(dnsStart) + "  -->  " + elapsed(dnsEnd) + "\r\n";
        info += "Socket:" + elapsed(socketStart) + "  -->  " + elapsed(socketEnd) + "\r\n";
        info += "SSL:" + elapsed(sslStart) + "  -->  " + elapsed(sslEnd) + "\r\n";
        info += "Request:" + elapsed(requestStart) + "  -->  " + elapsed(requestEnd) + "\r\n";
        info += "Response:" + elapsed(responseStart) + "  -->  " + elapsed(responseEnd) + "\r\n";
        // Response bits are printed before request bits, followed by fallbackBits.
        info += "Bits:" + responseBits + "  -->  " + requestBits + "," + fallbackBits + "\r\n";
        info += "End:" + elapsed(endTime);
        return info;
    }
}
