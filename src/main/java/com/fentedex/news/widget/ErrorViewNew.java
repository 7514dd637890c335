/*
 * Error panel with a message line and a retry button, centered with 60 dp side padding.
 * setErrorMessage shows the given text, or the network hint when the text is null or empty, with
 * no icon. showNetworkError shows the network hint with a picture above it. Click listeners set on
 * the panel go to the retry button.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.news.player.util.DisplayUtils;
import com.transsnet.news.more.R;

public class ErrorViewNew extends LinearLayout {
    /**
     * Public so hosts can reach the retry button and the message view directly.
     */
    public final ProgressButtonStroke retryButton;
    public final TextView titleView;

    public ErrorViewNew(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Both constructors repeat the same setup, so any change here must be made in both.
        setPadding(DisplayUtils.dpToPx(getContext(), 60), 0, DisplayUtils.dpToPx(getContext(), 60), 0);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.error_view_new, this);
        retryButton = findViewById(R.id.retry);
        retryButton.setText(R.string.retry);
        titleView = findViewById(R.id.title);
    }

    public ErrorViewNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(DisplayUtils.dpToPx(getContext(), 60), 0, DisplayUtils.dpToPx(getContext(), 60), 0);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.error_view_new, this);
        retryButton = findViewById(R.id.retry);
        retryButton.setText(R.string.retry);
        titleView = findViewById(R.id.title);
    }

    public final void setErrorMessage(String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) titleView.setText(errorMessage);
        else titleView.setText(getContext().getString(R.string.network_error_hint));
        // Clears any drawable left by showNetworkError, so a plain message shows no picture.
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }


    public final void showNetworkError() {
        titleView.setText(getContext().getString(R.string.network_error_hint));
        Drawable drawable;
        drawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_no_picture_video);
        // Relative placement in the top slot puts the picture above the text.
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        retryButton.setOnClickListener(l);
    }
}
