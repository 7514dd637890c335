/*
 * Keeps process-wide feature flags that are fed by remote config. Every setter maps its value to
 * on or off by the app's channel, and the ui-block setter starts or stops an AnrWatchDog thread
 * rather than storing a flag.
 */
package com.netease.tech.analysis.config;

import android.text.TextUtils;

import com.netease.tech.analysis.MobileAnalysis;
import com.netease.tech.analysis.anr.AnrWatchDog;

public class FeatureSwitches {
    public static volatile boolean memoryTrendEnabled = false;
    public static volatile boolean bigObjectEnabled = false;
    public static volatile boolean oomEnabled = false;
    public static volatile boolean dnsEnabled = false;

    private static AnrWatchDog uiBlockWatchDog;

    public static void setMemoryTrend(String v) {
        memoryTrendEnabled = isEnabledForChannel(v);
    }

    public static void setBigObject(String v) {
        bigObjectEnabled = isEnabledForChannel(v);
    }

    /**
     * An enabling call starts a watchdog only if none is running. The static stopped flag controls
     * it.
     */
    public static synchronized void setUiBlock(String v) {
        if (isEnabledForChannel(v)) {
            AnrWatchDog.stopped = false;
            // Clearing stopped lets a live thread keep looping, so a new watchdog starts only if
            // none exists or the last one has exited.
            if (uiBlockWatchDog == null || !uiBlockWatchDog.isAlive()) {
                uiBlockWatchDog = new AnrWatchDog();
                uiBlockWatchDog.start();
            }
        } else {
            AnrWatchDog.stopped = true;
        }
    }

    public static void setOom(String v) {
        oomEnabled = isEnabledForChannel(v);
    }

    public static void setDns(String v) {
        dnsEnabled = isEnabledForChannel(v);
    }

    /**
     * Null or empty means off and "all" means on; otherwise it is a substring test, so with
     * channel "b" both "a,b" and "ab" enable the feature.
     */
    private static boolean isEnabledForChannel(String v) {
        if (TextUtils.isEmpty(v)) {
            return false;
        } else {
            return "all".equals(v) || v.contains(MobileAnalysis.getInstance().getChannel());
        }
    }
}
