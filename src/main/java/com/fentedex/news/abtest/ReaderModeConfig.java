/*
 * Keeps the reader-mode switch in a static field that is read once from app preferences and
 * defaults to on. setReaderMode updates the field and stores the new value.
 */
package com.fentedex.news.abtest;

import android.content.SharedPreferences;

import com.fentedex.news.storage2.PrefsProvider;

public final class ReaderModeConfig {
    private static final SharedPreferences preferences = PrefsProvider.getAppPreferences();
    private static final String PREF_KEY_READER_MODE = "reader_mode";
    private static boolean readerMode = preferences.getBoolean(PREF_KEY_READER_MODE, true);

    public static boolean isReaderMode() {
        return readerMode;
    }

    public static void setReaderMode(boolean readerMode) {
        ReaderModeConfig.readerMode = readerMode;
        preferences.edit().putBoolean(PREF_KEY_READER_MODE, readerMode).apply();
    }
}
