package com.fentedex.news.util;

import android.content.Context;
import android.view.View;

/**
 * Whether the app's current configuration lays out right to left (Arabic).
 */
public final class LayoutDirectionUtils {

    private LayoutDirectionUtils() {
    }

    public static boolean isRightToLeft(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
