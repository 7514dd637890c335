/*
 * Collects heap-analysis progress messages in one process-wide list so that CrashHandler can
 * attach them to its report. install resets the list and makes a CrashHandler the default
 * uncaught-exception handler. log formats a message, forwards it to Logger and stores it if it is
 * not empty. dump joins the stored messages.
 */
package com.netease.tech.analysis.heap;

import android.content.Context;
import android.text.TextUtils;

import com.netease.tech.analysis.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class AnalysisLog {

    private static List<String> messages = new ArrayList<>();

    public static void install(Context context) {
        messages = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The reset runs before this check, so a second install clears earlier messages without
        // wrapping one CrashHandler in another.
        if (handler instanceof CrashHandler) {
            return;
        }

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(handler, context.getApplicationContext()));
    }

    public static void log(String format, Object...args) {
        String message = String.format(format, args);
        Logger.info("heap", message);
        if (!TextUtils.isEmpty(message)) {
            messages.add(message);
        }
    }

    /**
     * Each message is followed by " , ", so messages a and b give "a , b , ", and an empty list
     * gives an empty string.
     */
    public static String dump() {

        if (messages.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String msg: messages) {
                sb.append(msg);
                sb.append(" , ");
            }

            return sb.toString();
        }

        return "";
    }
}
