package com.fentedex.news.storage;

import com.fentedex.news.App;

/**
 * The user's notification switch (Settings): push messages show only while it is on, and the
 * ongoing headline notification of the keep-alive service runs only then. On by default.
 */
public final class FeatureSwitch {

    /** The key Settings writes the switch under. */
    public static final String KEY_NOTIFICATION_ON = "notification_on";

    private FeatureSwitch() {
    }

    public static boolean isNotificationOn() {
        return App.preferenceStore.getBoolean(KEY_NOTIFICATION_ON, true);
    }

    public static boolean isKeepAliveEnabled() {
        return isNotificationOn();
    }
}
