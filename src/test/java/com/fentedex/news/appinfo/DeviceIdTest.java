package com.fentedex.news.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentedex.news.App;
import com.fentedex.news.storage.DeviceIdProvider;
import com.fentedex.news.storage.DeviceInfo;
import com.fentedex.news.storage2.PrefsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device id the app reports: one id in the user agent and in content reports, kept across
 * launches in the app preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    @Test
    public void userAgentAndReportsCarryTheStoredId() {
        String id = DeviceInfo.getInstance().getDeviceId(App.instance);
        assertTrue(AppInfo.getUserAgent().endsWith(" deviceId/" + id));
        assertEquals(id, PrefsProvider.getAppPreferences().getString("device_id", null));
        assertEquals(id, DeviceIdProvider.getDeviceId());
    }
}
