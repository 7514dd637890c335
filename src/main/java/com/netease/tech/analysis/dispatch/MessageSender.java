/*
 * Static entry points that turn analytics calls into Messages on the shared EventHandler
 * singleton, each tagged with its own what code and carrying its payload in obj or arg1. Each
 * method returns once the message is queued, and the handler deals with it later in queue order.
 * Most methods that take a payload return without posting when it is null or empty, and some also
 * check a FeatureSwitches flag first. saveEventsUrgently and sendThreadStack first clear
 * everything still pending on the handler and then post their own messages.
 */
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

public class MessageSender {
    public static void sendLaunchStart() {
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 5;
        // obj is a boxed Long of wall-clock milliseconds taken here, so the time reflects this
        // call and not when the handler gets to the message.
        message.obj = System.currentTimeMillis();
        EventHandler.getInstance().sendMessage(message);
    }

    public static void saveEventsUrgently(int type) {
        // removeCallbacksAndMessages(null) discards every pending message and callback on the
        // handler, including delayed ones from sendHttp, so the save request does not wait behind
        // a backlog; those discarded events are lost.
        EventHandler.getInstance().removeCallbacksAndMessages(null);
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 104;
        // The caller's type goes through unchanged in arg1.
        message.arg1 = type;
        EventHandler.getInstance().sendMessage(message);
        Logger.trace("saveBenchMarkEventsUrgently start:%d", System.currentTimeMillis());
    }

    public static void sendMemoryTrend(int type, String extra, boolean sync) {
        // With the switch off, no memory point is even created.
        if (FeatureSwitches.memoryTrendEnabled) {
            MemoryTrendEvent event = MemoryTrendReporter.createMemoryPoint(type, extra);
            Message message = EventHandler.getInstance().obtainMessage();
            message.what = 9;
            message.obj = event;
            // The handler receives the sync flag as arg1, 1 for true and 0 for false.
            message.arg1 = sync ? 1 : 0;
            EventHandler.getInstance().sendMessage(message);
        }
    }

    public static void sendSessionEnd(Context context) {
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
        // The queue is cleared as in saveEventsUrgently, and then the stack event is posted before
        // the 103 message; a Handler delivers messages with equal or later times in posting order,
        // so the event is handled first.
        EventHandler.getInstance().removeCallbacksAndMessages(null);
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 11;
        message.obj = event;
        EventHandler.getInstance().sendMessage(message);
        Message scheduleMessage = EventHandler.getInstance().obtainMessage();
        scheduleMessage.what = 103;
        // 103 is the same code sendSaveReport posts, here with no payload.
        EventHandler.getInstance().sendMessage(scheduleMessage);
    }

    public static void sendBigObject(BigObjectEvent event) {
        // A disabled switch drops the event even when it is non-null.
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
        // delay is in milliseconds from now; Handler treats a negative delay as zero.
        EventHandler.getInstance().sendMessageDelayed(message, delay);
    }

    public static void sendPageCreate(String page) {
        if (TextUtils.isEmpty(page)) {
            return;
        }
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 3;
        // HostEntry pairs the current time with the page name; sendPageResume builds the same pair
        // under code 4.
        message.obj = new HostEntry(System.currentTimeMillis(), page);
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendUpload(String url, String fileName) {
        // Both url and fileName must be non-empty, or nothing is posted.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            return;
        }
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 202;
        message.obj = new KeyValueMessage(url, fileName, true);
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendCustomLog(String name, boolean isPrivate, byte[] data) {
        // An empty byte array still passes; only a null array or an empty name is dropped.
        if (TextUtils.isEmpty(name) || data == null) {
            return;
        }
        DataBlock block = new DataBlock(name, isPrivate, data);
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 205;
        message.obj = block;
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendHost(InetAddress address, long time) {
        if (address == null) {
            return;
        }
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 8;
        // Unlike the page events, the time here is whatever the caller passes, not the current
        // clock.
        message.obj = new AddressRecord(address, time);
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendHosts(InetAddress[] addresses, long time) {
        // An empty array is dropped along with null, so at least one address is always posted.
        if (addresses == null || addresses.length <= 0) {
            return;
        }
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 7;
        message.obj = new AddressListRecord(addresses, time);
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendLaunchFinish() {
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 6;
        // Same timestamp scheme as sendLaunchStart, under code 6.
        message.obj = System.currentTimeMillis();
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendSessionStart(Context context) {
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 102;
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendPageResume(String page) {
        if (TextUtils.isEmpty(page)) {
            return;
        }
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 4;
        message.obj = new HostEntry(System.currentTimeMillis(), page);
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendFlushRequest() {
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 201;
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendSaveReport(Context context) {
        Message message = EventHandler.getInstance().obtainMessage();
        // Only the code is posted; context is not placed in the message.
        message.what = 103;
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendCrashMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 203;
        message.obj = msg;
        EventHandler.getInstance().sendMessage(message);
    }

    public static void sendErrorLog(String msg) {
        Message message = EventHandler.getInstance().obtainMessage();
        message.what = 204;
        // Unlike sendCrashMsg there is no emptiness check, so a null or empty msg is still queued
        // as obj.
        message.obj = msg;
        EventHandler.getInstance().sendMessage(message);
    }
}
