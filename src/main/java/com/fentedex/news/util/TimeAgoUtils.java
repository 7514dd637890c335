package com.fentedex.news.util;

import android.os.SystemClock;
import android.text.format.DateUtils;

import com.fentedex.news.App;

/**
 * Times shown on articles, videos and messages, relative to now ("5 min. ago") for the last week
 * and as a date after that; also the guard against double taps.
 */
public final class TimeAgoUtils {

    /** Taps closer together than this count as one. */
    private static final long FAST_CLICK_INTERVAL = 500;

    private static long lastClickTime;

    private TimeAgoUtils() {
    }

    /**
     * The time in milliseconds as "just now"-style text for the past week; older times show their
     * date, with the clock time when withTime is set (the article page).
     */
    public static String getRelativeTime(long time, boolean withTime) {
        long now = System.currentTimeMillis();
        if (now - time < DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(Math.min(time, now), now, DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        }
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
        if (withTime) {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        return DateUtils.formatDateTime(App.instance, time, flags);
    }

    /** The time in milliseconds relative to now at any distance ("3 days ago", "2 weeks ago"). */
    public static String getTimeAgo(long time) {
        long now = System.currentTimeMillis();
        return DateUtils.getRelativeTimeSpanString(Math.min(time, now), now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** True when this tap follows the previous one too closely to be a new tap. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
