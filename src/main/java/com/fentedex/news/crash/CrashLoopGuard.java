package com.fentedex.news.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Counts crashes that come right after start-up, for the crash-loop screen: started with the
 * process, it records the start time; CrashHandler counts a crash within five seconds of
 * it, and once the app has run five seconds without one the count goes back to zero.
 */
public final class CrashLoopGuard {

    /** How long after start-up a crash still counts towards the loop. */
    static final long WINDOW_MILLIS = 5000;

    private static CrashLoopGuard instance;

    static Handler handler;

    /** Clears the count once the start-up window has passed; cancelled by a crash inside it. */
    static Runnable pendingRunnable;

    long startTime;

    final SharedPreferences preferences;

    private CrashLoopGuard(Context context) {
        preferences = context.getSharedPreferences("crash_loop_guard", Context.MODE_PRIVATE);
        startTime = System.currentTimeMillis();
        handler = new Handler(Looper.getMainLooper());
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                preferences.edit().putInt("count", 0).apply();
            }
        };
        handler.postDelayed(pendingRunnable, WINDOW_MILLIS);
    }

    /** Records the process start; App calls it first thing. */
    public static synchronized CrashLoopGuard start(Context context) {
        instance = new CrashLoopGuard(context);
        return instance;
    }

    /** The guard of this process; null before start. */
    public static synchronized CrashLoopGuard getInstance() {
        return instance;
    }
}
