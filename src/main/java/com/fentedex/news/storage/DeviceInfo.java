package com.fentedex.news.storage;

import android.content.Context;

/**
 * Device facts for reports; the device id is the one DeviceIdProvider keeps.
 */
public final class DeviceInfo {

    private static final DeviceInfo instance = new DeviceInfo();

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return instance;
    }

    public String getDeviceId(Context context) {
        return DeviceIdProvider.getDeviceId();
    }
}
