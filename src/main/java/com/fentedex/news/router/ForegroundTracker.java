/*
 * Tracks whether the app is in the foreground and which activity was last resumed, by registering
 * itself as the application's activity lifecycle callback. init must run once with the Application
 * before getInstance is called, and getCurrentActivity reads the static weak reference refreshed
 * on each resume. A pause schedules a check 15 seconds later on the main looper, and a resume
 * inside that window removes it, so only a pause with no following resume turns the foreground
 * flag off.
 */
package com.fentedex.news.router;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 整个app的生命周期监听器
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "com.fentedex.news.k.a";

    /**
     * Weak so a finished activity can still be garbage-collected; it is refreshed on every resume
     * but not cleared on pause, so it can refer to a paused activity.
     */
    public static WeakReference<Activity> currentActivity;

    /**
     * Registers the callbacks only on the first call; later calls, even with another Application,
     * return the existing instance.
     */
    public static ForegroundTracker init(Application app) {
        if (instance == null) {
            instance = new ForegroundTracker();
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundTracker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - invoke "
                    + "at least once with parameterised init/get");
        }
        return instance;
    }

    /**
     * Returns null before the first resume or after the referenced activity has been collected.
     */
    public static Activity getCurrentActivity() {
        if (currentActivity != null) {
            return currentActivity.get();
        }
        return null;
    }

    private static ForegroundTracker instance;

    /**
     * Starts true, so the first resume after launch does not count as a return from the
     * background.
     */
    private boolean inForeground = true;
    private boolean isPaused = true;
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<Object> listeners = new CopyOnWriteArrayList<>();
    private Runnable pauseRunnable;

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        isPaused = false;
        // Read before inForeground is overwritten on the next line, otherwise a return from the
        // background could never be seen.
        boolean wasBackground = !inForeground;
        inForeground = true;

        if (pauseRunnable != null) {
            handler.removeCallbacks(pauseRunnable);
        }

        if (wasBackground) {
            for (Object listener : listeners) {

            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        isPaused = true;

        if (pauseRunnable != null) {
            handler.removeCallbacks(pauseRunnable);
        }

        // Example: a pause at 0 s followed by a resume at 3 s removes this runnable; with no
        // resume until 15 s, run finds isPaused still true and marks the app as backgrounded.
        handler.postDelayed(pauseRunnable = new Runnable() {
            @Override
            public void run() {
                if (inForeground && isPaused) {
                    inForeground = false;
                    for (Object listener : listeners) {

                    }
                }
            }
        }, 15000);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
