package com.fentedex.news.util;

import java.util.Locale;

/**
 * Short forms of like, comment and reply counts: 999, 1.2K, 15K, 3.4M.
 */
public final class CountFormatter {

    private CountFormatter() {
    }

    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return shorten(count / 1000.0) + "K";
        }
        return shorten(count / 1000000.0) + "M";
    }

    /** One decimal below 10, none from 10 up; a trailing ".0" is dropped. Rounds down. */
    private static String shorten(double value) {
        if (value >= 10) {
            return String.valueOf((long) value);
        }
        double tenths = Math.floor(value * 10) / 10;
        String text = String.format(Locale.US, "%.1f", tenths);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }
}
