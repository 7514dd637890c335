package com.fentedex.news.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.transsnet.news.more.R;

/**
 * The outlined form of ProgressButton: red outline and label, grey when disabled.
 */
public class ProgressButtonStroke extends ProgressButton {

    public ProgressButtonStroke(Context context) {
        super(context);
    }

    public ProgressButtonStroke(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void applyStyle() {
        setBackgroundResource(R.drawable.widget_button_stroke_bg);
        textView.setTextColor(new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{0xFF9E9E9E, 0xFFE53935}));
    }
}
