/*
 * Reads the comma-separated offline channel ids saved in app preferences and returns them as a
 * list, or null when none are saved.
 */
package com.fentedex.news.offline;

import com.fentedex.news.storage2.PrefsProvider;

import java.util.Arrays;
import java.util.List;

public final class OfflineChannelPrefs {

    public static List<String> getSavedChannelIds(){
        final String idsText = PrefsProvider.getAppPreferences().getString("settings_channel_list", null);
        if (idsText != null) {
            return Arrays.asList(idsText.split(","));
        }
        return null;
    }
}
