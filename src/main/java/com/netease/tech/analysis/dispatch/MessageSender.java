package com.netease.tech.analysis.dispatch;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.netease.tech.analysis.MobileAnalysis;
import com.netease.tech.analysis.config.FeatureSwitches;
import com.netease.tech.analysis.dns.cache.AddressListRecord;
import com.netease.tech.analysis.dns.cache.AddressRecord;
import com.netease.tech.analysis.dns.cache.DataBlock;
import com.netease.tech.analysis.dns.cache.HostEntry;
import com.netease.tech.analysis.dns.cache.KeyValueMessage;
import com.netease.tech.analysis.event.BigObjectEvent;
import com.netease.tech.analysis.event.CrashEvent;
import com.netease.tech.analysis.event.HttpEvent;
import com.netease.tech.analysis.event.MemoryTrendEvent;
import com.netease.tech.analysis.event.ThreadStackEvent;
import com.netease.tech.analysis.log.Logger;
import com.netease.tech.analysis.memory.MemoryTrendReporter;

import java.net.InetAddress;

/**
 * Static entry points that wrap data in a Message and post it to the EventHandler singleton. Each
 * what code must match the case that handles it there. Every post goes through the one handler, so
 * undelayed messages run in posting order.
 */
public class MessageSender {
    /**
     * obj is a boxed Long holding wall-clock milliseconds, taken at posting time rather than when
     * the message is handled.
     */
    public static void sendForegroundTime() {
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 5;
        message.obj = System.currentTimeMillis();
        EventHandler.getInstance().sendMessage(message);
    }

    public static void saveEventsUrgently(int type) {
        // Every pending callback and message is dropped first, so the urgent save runs next
        // instead of waiting in the queue. Events still queued at this point are lost.
        EventHandler.getInstance().removeCallbacksAndMessages(null);
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 104;
        message.arg1 = type;
        EventHandler.getInstance().sendMessage(message);
        // Logs the wall-clock time at which the request was posted, not when it runs.
        Logger.trace("saveBenchMarkEventsUrgently start:%d", System.currentTimeMillis());
    }

    public static void sendMemoryTrend(int type, String extra, boolean sync) {
        // Does nothing while the switch is off. The point is built here on the calling thread, and
        // sync travels as arg1 (1 or 0).
        if (FeatureSwitches.memoryTrendEnabled) {
            MemoryTrendEvent event = MemoryTrendReporter.createMemoryPoint(type, extra);
            Message message = EventHandler.getInstance().obtainMessage();
            message.what = 9;
            message.obj = event;
            message.arg1 = sync ? 1 : 0;
            EventHandler.getInstance().sendMessage(message);
        }
    }

    public static void sendAppStart(Context context) {
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 101;
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendEvent(MobileAnalysis.Event event) {
        if (event == null) {
            return;
        }
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 1;
        message.obj = event;
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendThreadStack(ThreadStackEvent event) {
        if (event == null) {
            return;
        }
        // The queue is cleared, then the stack event and a what=103 message are posted back to
        // back, so they run in that order.
        EventHandler.getInstance().removeCallbacksAndMessages(null);
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 11;
        message.obj = event;
        EventHandler.getInstance().sendMessage(message);
        Message scheduleMessage = EventHandler.getInstance().obtainMessage();
        scheduleMessage.what = 103;
        EventHandler.getInstance().sendMessage(scheduleMessage);
    }

    public static void sendBigObject(BigObjectEvent event) {
        if (!FeatureSwitches.bigObjectEnabled || event == null) {
            return;
        }
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 10;
        message.obj = event;
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendCrash(CrashEvent event) {
        if (event == null) {
            return;
        }
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 12;
        message.obj = event;
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendHttp(HttpEvent event, long delay) {
        if (event == null) {
            return;
        }
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 2;
        message.obj = event;
        // delay is in milliseconds from now; 0 posts at once.
        EventHandler.getInstance().sendMessageDelayed(message, delay);
    }

    public static void sendLogMessage(String log) {
        if (TextUtils.isEmpty(log)) {
            return;
        }
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 3;
        // Stamped at posting, so time spent in the queue does not shift the recorded time.
        message.obj = new HostEntry(System.currentTimeMillis(), log);
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendKeyValue(String key, String value) {
        // Both key and value must be non-empty, or nothing is posted.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 202;
        message.obj = new KeyValueMessage(key, value, true);
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendBinary(String extension, boolean encrypt, byte[] data) {
        // An empty byte array still passes; only a null array or an empty extension is dropped.
        if (TextUtils.isEmpty(extension) || data == null) {
            return;
        }
        DataBlock block = new DataBlock(extension, encrypt, data);
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 205;
        message.obj = block;
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendHost(InetAddress str, long time) {
        if (str == null) {
            return;
        }
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 8;
        message.obj = new AddressRecord(str, time);
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendHosts(InetAddress[] str, long time) {
        // Null and zero-length arrays are ignored.
        if (str == null || str.length <= 0) {
            return;
        }
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 7;
        message.obj = new AddressListRecord(str, time);
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendBackgroundTime() {
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 6;
        message.obj = System.currentTimeMillis();
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendAppPause(Context context) {
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 102;
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendTextEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 4;
        message.obj = new HostEntry(System.currentTimeMillis(), event);
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendFlushRequest() {
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 201;
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendAppResume(Context context) {
        Message message = EventHandler.getInstance().obtainMessage();
        // Uses the same what code as the follow-up message in sendThreadStack.
        message.what = 103;
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendRawString(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return;
        }
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 203;
        message.obj = raw;
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendPlainText(String data) {
        // Unlike the other senders there is no empty check; a null or empty string is posted as
        // is.
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 204;
        message.obj = data;
        EventHandler.getInstance().sendMessage(message);
    }
}
