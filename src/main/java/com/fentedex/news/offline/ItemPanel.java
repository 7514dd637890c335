/*
 * Builds a chip view entirely in code: padding, centred 14sp text, a rounded background with a
 * one-dp accent outline, and margin layout params that FlowLayout can use. Overriding setSelected
 * keeps the fill and text colours in step with the selected state, so a caller only needs to call
 * setSelected.
 */
package com.fentedex.news.offline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.ViewGroup;

import com.transsnet.news.more.R;

/**
 * One chip of a {@link FlowLayout}: a rounded, outlined label that fills with the accent colour
 * while selected.
 */
public class ItemPanel extends AppCompatTextView {

    private final GradientDrawable background = new GradientDrawable();
    private final int accentColor;

    public ItemPanel(Context context) {
        super(context);
        // Sizes below are dp converted to pixels; at density 2 the padding is 28 by 12, the corner
        // radius 32, the outline 2 and each margin 8.
        float density = context.getResources().getDisplayMetrics().density;
        accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        int horizontal = (int) (14 * density);
        int vertical = (int) (6 * density);
        setPadding(horizontal, vertical, horizontal, vertical);
        setGravity(Gravity.CENTER);
        setTextSize(14);
        background.setCornerRadius(16 * density);
        background.setStroke((int) density, accentColor);
        setBackground(background);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) (4 * density);
        params.setMargins(margin, margin, margin, margin);
        setLayoutParams(params);
        // Starts unselected: transparent fill and accent text.
        applySelection(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        applySelection(selected);
    }

    private void applySelection(boolean selected) {
        // setSelected runs from the View constructor before the fields are set.
        if (background == null) {
            return;
        }
        // Selected swaps the colours: accent fill with white text.
        background.setColor(selected ? accentColor : Color.TRANSPARENT);
        setTextColor(selected ? Color.WHITE : accentColor);
    }
}
