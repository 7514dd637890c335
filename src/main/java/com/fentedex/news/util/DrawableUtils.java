package com.fentedex.news.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;

/**
 * Tinted copies of drawable resources.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /** A copy of the drawable in the given color, with its intrinsic bounds set; the shared one is untouched. */
    public static Drawable tintDrawable(Context context, @DrawableRes int resId, @ColorInt int color) {
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        tinted.setBounds(0, 0, tinted.getIntrinsicWidth(), tinted.getIntrinsicHeight());
        return tinted;
    }
}
