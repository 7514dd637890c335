package com.fentedex.news.util.log;

import android.util.Log;

/**
 * The app's debug log: each line goes to logcat.
 */
public final class Logger {

    private static final String TAG = "News";

    private Logger() {
    }

    public static void reset() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
