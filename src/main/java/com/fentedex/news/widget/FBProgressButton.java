/*
 * Clickable container with a progress bar that works as a button with a loading state.
 * setLoading(true) shows the progress bar, detaches the click listener and marks the view
 * selected, pressed and activated. setLoading(false) reverses this and reattaches the listener
 * remembered by setOnClickListener. A call with the state already in effect returns early.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.transsnet.news.more.R;

public class FBProgressButton extends LinearLayout {
    public final ProgressBar progressBar;
    private boolean loading;

    public FBProgressButton(Context context) {
        super(context);
        inflate(getContext(), R.layout.fb_progress_button, this);
        setClickable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        progressBar = findViewById(R.id.progress);
    }

    public FBProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.fb_progress_button, this);
        setClickable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        progressBar = findViewById(R.id.progress);
    }

    public void setLoading(boolean loading) {
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;
        if (loading) {
            progressBar.setVisibility(VISIBLE);
            // Calls super directly so the remembered clickListener is kept for restoring.
            // View.setOnClickListener makes the view clickable again, so setClickable(false) has
            // to come after it.
            super.setOnClickListener(null);
            setClickable(false);
            setSelected(true);
            setPressed(true);
            setActivated(true);
        } else {
            setActivated(false);
            setSelected(false);
            setPressed(false);
            progressBar.setVisibility(GONE);
            // Reattaching the stored listener also makes the view clickable again, since
            // View.setOnClickListener does so.
            super.setOnClickListener(clickListener);
        }
    }

    /**
     * Listener remembered across loading periods; it starts as null.
     */
    private OnClickListener clickListener;

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = l;
    }

    public void setProgressBarColor(int color) {
        // Tints the indeterminate spinner: SRC_IN keeps its shape and replaces its color.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
