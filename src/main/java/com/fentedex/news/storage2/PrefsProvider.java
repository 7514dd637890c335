package com.fentedex.news.storage2;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentedex.news.App;

/**
 * Hands out the app's preference files: the general app preferences (settings, channels, follow
 * cache, ad and reader switches) and the per-channel article cache, which a country switch clears
 * by its file name.
 */
public final class PrefsProvider {

    /** File of the general app preferences; App.preferenceStore writes to it too. */
    public static final String APP_PREFERENCES = "app_preferences";

    /** File of the cached first page of each channel, keyed by channel id. */
    public static final String CHANNEL_CACHE = "africa_news_channel_cache";

    private PrefsProvider() {
    }

    public static SharedPreferences getAppPreferences() {
        return App.instance.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getChannelCachePreferences() {
        return App.instance.getSharedPreferences(CHANNEL_CACHE, Context.MODE_PRIVATE);
    }
}
