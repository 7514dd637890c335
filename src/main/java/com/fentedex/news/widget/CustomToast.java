package com.fentedex.news.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.transsnet.news.more.R;

/**
 * Toasts with the app's own look: white text on a rounded coloured plate. A tip sits in the
 * middle of the screen, a plain text toast at the bottom.
 */
public final class CustomToast {

    private CustomToast() {
    }

    public static Toast makeText(Context context, String text) {
        return make(context, text, R.color.toast_background, false);
    }

    public static Toast makeText(Context context, int resId) {
        return makeText(context, context.getString(resId));
    }

    public static Toast makeTip(Context context, String text) {
        return make(context, text, R.color.toast_background, true);
    }

    static Toast make(Context context, CharSequence text, int colorRes, boolean center) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        int padH = (int) (16 * density);
        int padV = (int) (10 * density);
        textView.setPadding(padH, padV, padH, padV);
        GradientDrawable plate = new GradientDrawable();
        plate.setColor(ContextCompat.getColor(context, colorRes));
        plate.setCornerRadius(6 * density);
        textView.setBackground(plate);

        Toast toast = new Toast(context);
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_SHORT);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        return toast;
    }
}
