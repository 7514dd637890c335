package com.fentedex.news.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.fentedex.news.App;

/**
 * Short toasts on the application context, callable from any thread: off the main thread the
 * toast is posted there.
 */
public final class ToastUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void showToast(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.instance, text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.instance, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToastResource(@StringRes int resId) {
        showToast(App.instance.getString(resId));
    }

    /** Shows the toast on the main thread and returns it, so the caller can cancel it early. */
    public static Toast show(@StringRes int resId) {
        Toast toast = Toast.makeText(App.instance, resId, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }
}
