package com.fentedex.news.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentedex.news.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings kept through LocalStore land in the app's preference store and read back from it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @Test
    public void settingIsStoredInThePreferenceStore() {
        assertTrue(LocalStore.putSetting(App.instance, "user_channel_hash", "abc"));
        assertEquals("abc", App.preferenceStore.getString("user_channel_hash", null));
        assertEquals("abc", LocalStore.getSetting(App.instance, "user_channel_hash"));
    }
}
