package com.fentedex.news.util.log;

import android.util.Log;

/**
 * The app's debug log: each line goes to logcat and is kept in memory until reset, so a
 * recent trace (e.g. the timeline of the last network call) can be read back.
 */
public final class Logger {

    private static final String TAG = "News";

    /** Lines kept at most; the oldest are dropped first. */
    private static final int MAX_LINES = 200;

    private static final java.util.ArrayDeque<String> lines = new java.util.ArrayDeque<>();

    private Logger() {
    }

    public static synchronized void reset() {
        lines.clear();
    }

    public static synchronized void log(String message) {
        Log.d(TAG, message);
        if (lines.size() == MAX_LINES) {
            lines.removeFirst();
        }
        lines.addLast(message);
    }
}
