/*
 * Builds a settings-style row by inflating a layout into this LinearLayout, with a left label, a
 * left hint, and a right value followed by a grey-tinted arrow. Both constructors inflate first.
 * The attribute constructor then reads row_left_text. The public setters only forward text, colour
 * or visibility to the inflated children.
 */
package com.fentedex.news.user;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.news.ArticleListContract;
import com.transsnet.news.more.R;

/**
 * Displays a line with left text on one side and right text on the other side.
 */
public class LineTextViewPanel extends LinearLayout {

    /**
     * Set in initView, which both constructors call before anything else, so the setters can rely
     * on these being present.
     */
    private TextView leftText;
    private TextView rightText;
    private TextView leftHint;

    public LineTextViewPanel(Context context) {
        super(context);
        initView(context);
    }

    public LineTextViewPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);

        // Runs after initView so leftText already exists; a missing or empty attribute keeps the
        // layout's own text.
        TypedArray array = context.obtainStyledAttributes(attrs, ArticleListContract.EmojiconStyleable.listRowView);
        String text = array.getString(R.styleable.listRowView_row_left_text);
        array.recycle();
        if (!TextUtils.isEmpty(text)) {
            leftText.setText(text);
        }
    }

    private void initView(Context context) {
        // With attachToRoot true the returned view is this panel itself, so the lookups search its
        // new children.
        View view = LayoutInflater.from(context).inflate(R.layout.user_info_line_text_layout, this, true);
        leftText = view.findViewById(R.id.left_text);
        rightText = view.findViewById(R.id.right_text);
        leftHint = view.findViewById(R.id.left_hint);

        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.ic_keyboard_arrow_right_black_24dp);
        if (drawable != null) {
            // Mutating first keeps the tint from changing other users of the same shared drawable
            // state.
            drawable.mutate();
            DrawableCompat.setTint(drawable, Color.parseColor("#979797"));
        }
        // The relative end slot puts the arrow on the right in LTR and on the left in RTL; a null
        // drawable leaves no arrow.
        rightText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setLeftText(CharSequence text) {
        leftText.setText(text);
    }

    public void setRightText(CharSequence text) {
        rightText.setText(text);
    }

    /**
     * An id that is not a string resource makes getString throw Resources.NotFoundException.
     */
    public void setLeftText(int resId) {
        leftText.setText(getContext().getResources().getString(resId));
    }

    public void setRightText(int resId) {
        rightText.setText(getContext().getResources().getString(resId));
    }

    public void setRightColor(int color) {
        rightText.setTextColor(color);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setLeftHintVisible(int visibility) {
        leftHint.setVisibility(visibility);
    }

    public void setLeftHintText(String text) {
        leftHint.setText(text);
    }
}
