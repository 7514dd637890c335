/*
 * Static helpers that push a locale into a context's resource configuration and turn a language
 * string into a Locale; the lazily created singleton holds no state.
 */
package com.fentedex.news.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleHelper {

    private LocaleHelper() {

    }

    private volatile static LocaleHelper instance;

    /**
     * Double-checked locking; the volatile field stops another thread from seeing a half-built
     * instance.
     */
    public static LocaleHelper getInstance() {
        if (instance == null) {
            synchronized (LocaleHelper.class) {
                if (instance == null) {
                    instance = new LocaleHelper();
                }
            }
        }
        return instance;
    }

    public static void updateLocale(Context context, Locale newLocale) {
        Resources res = context.getResources();
        // Changes the resources' own configuration object in place before updateConfiguration
        // applies it.
        Configuration config = res.getConfiguration();
        config.setLocale(newLocale);
        int sysVer = Build.VERSION.SDK_INT;
        if (sysVer >= Build.VERSION_CODES.N) {//Android N
            // On API 24+ the new locale becomes the whole locale list.
            LocaleList localeList = new LocaleList(newLocale);
            config.setLocales(localeList);
        }
        config.locale = newLocale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static Locale parseLocale(String language) {
        // Null or empty gives the current default. Otherwise only a language is set, so "sw" gives
        // a Locale with no country.
        if (TextUtils.isEmpty(language)) {
            return Locale.getDefault();
        }
        return new Locale(language);
    }
}
