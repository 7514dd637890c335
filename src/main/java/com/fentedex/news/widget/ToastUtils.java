/*
 * Five Toast factories that differ only in the text type, the background colour resource and the
 * last flag they pass to CustomToast.make; none of them shows the toast.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.widget.Toast;

import com.transsnet.news.more.R;

/**
 * Toast factories for plain, error and success messages; the caller shows the returned toast.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    /**
     * Takes a String; otherwise it matches makeToast, with the plain background and the flag
     * false.
     */
    public static Toast makeText(Context context, String text) {
        return CustomToast.make(context, text, R.color.toast_background, false);
    }

    /**
     * Takes any CharSequence, so styled text can be passed; otherwise it matches makeText.
     */
    public static Toast makeToast(Context context, CharSequence text) {
        return CustomToast.make(context, text, R.color.toast_background, false);
    }

    /**
     * Uses the same error colour as error() but passes false as the last flag.
     */
    public static Toast makeErrorText(Context context, String text) {
        return CustomToast.make(context, text, R.color.toast_error_background, false);
    }

    /**
     * Uses the error colour with the flag true.
     */
    public static Toast error(Context context, String text) {
        return CustomToast.make(context, text, R.color.toast_error_background, true);
    }

    /**
     * Uses the success colour with the flag true, like error().
     */
    public static Toast success(Context context, String text) {
        return CustomToast.make(context, text, R.color.toast_success_background, true);
    }
}
