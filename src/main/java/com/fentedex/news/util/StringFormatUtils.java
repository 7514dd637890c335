package com.fentedex.news.util;

import android.content.Context;
import android.support.annotation.StringRes;

/**
 * Fills a format string resource with its arguments.
 */
public final class StringFormatUtils {

    private StringFormatUtils() {
    }

    public static String formatString(Context context, @StringRes int resId, Object... args) {
        return context.getString(resId, args);
    }
}
