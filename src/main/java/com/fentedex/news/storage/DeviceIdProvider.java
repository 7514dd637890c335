package com.fentedex.news.storage;

import android.content.SharedPreferences;

import com.fentedex.news.storage2.PrefsProvider;

import java.util.UUID;

/**
 * The id this installation reports to the servers as its device: made once, on first use, and
 * kept in the app preferences, so it stays the same across launches and is gone with the app data.
 */
public final class DeviceIdProvider {

    private static final String KEY = "device_id";

    private static String deviceId;

    private DeviceIdProvider() {
    }

    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            SharedPreferences preferences = PrefsProvider.getAppPreferences();
            deviceId = preferences.getString(KEY, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString(KEY, deviceId).apply();
            }
        }
        return deviceId;
    }
}
