package com.netease.mam.agent.android.background;

import java.util.List;

/**
 * Stand-in for the NetEase MAM agent's foreground tracker: counts the woven onStart/onStop calls,
 * so the app is foreground while the count is above zero.
 */
public final class ApplicationStateMonitor {

    private static final ApplicationStateMonitor instance = new ApplicationStateMonitor();

    private int started;

    private ApplicationStateMonitor() {
    }

    public static ApplicationStateMonitor getInstance() {
        return instance;
    }

    public synchronized void activityStarted(String className, String signature, List<String> annotationParams, Object component) {
        started++;
    }

    public synchronized void activityStopped(String className, String signature, List<String> annotationParams, Object component) {
        if (started > 0) {
            started--;
        }
    }
}
