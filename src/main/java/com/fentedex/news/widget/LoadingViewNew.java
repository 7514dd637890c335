/*
 * Provides the same three-state switch as the footer variant, adds a hint line under the loading
 * logo, and adds a network-error state that writes the error view's title and retry text directly.
 * setOnClickListener goes to the error view. setRetryListener sets a listener on this container,
 * which the error and empty states clear.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.transsnet.news.more.R;

public class LoadingViewNew extends FrameLayout {

    public final View loadingContainer;
    public final LoadingImage loadingProgress;
    public final TextView loadingHint;
    public final ErrorViewNew errorView;
    public final TextView emptyView;

    /**
     * Both constructors repeat the same lookups because each constructor must assign every final
     * field.
     */
    public LoadingViewNew(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.loading_view_new, this);

        loadingContainer = findViewById(R.id.loading_container);
        loadingProgress = findViewById(R.id.loading_progress);
        loadingHint = findViewById(R.id.loading_hint);
        loadingProgress.restartAnimation();
        errorView = findViewById(R.id.error);
        emptyView = findViewById(R.id.empty);
    }

    public LoadingViewNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.loading_view_new, this);

        loadingContainer = findViewById(R.id.loading_container);
        loadingProgress = findViewById(R.id.loading_progress);
        loadingHint = findViewById(R.id.loading_hint);
        loadingProgress.restartAnimation();
        errorView = findViewById(R.id.error);
        emptyView = findViewById(R.id.empty);
    }

    public final void showError(String error) {
        setVisibility(VISIBLE);
        loadingContainer.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);

        errorView.setErrorMessage(error);

        emptyView.setVisibility(GONE);
        // This clears the listener from setRetryListener; call setRetryListener after this if the
        // whole area should react to taps.
        super.setOnClickListener(null);
    }

    public final void showNetworkError(String tips, String btnTips) {
        setVisibility(VISIBLE);
        loadingContainer.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);

        // Empty tips fall back to network_error_hint, and an empty btnTips keeps the button's
        // previous text.
        if (!TextUtils.isEmpty(tips)) {
            errorView.titleView.setText(tips);
        } else {
            errorView.titleView.setText(errorView.getContext().getString(R.string.network_error_hint));
        }
        if (!TextUtils.isEmpty(btnTips)) {
            errorView.retryButton.setText(btnTips);
        }

        emptyView.setVisibility(GONE);
        super.setOnClickListener(null);
    }

    /**
     * Keeps both listeners.
     */
    public final void showLoading() {
        setVisibility(VISIBLE);
        loadingContainer.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
    }

    public final void showEmpty(String message) {
        setVisibility(VISIBLE);
        loadingContainer.setVisibility(GONE);
        errorView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);

        // The top drawable from showEmpty(Drawable, String) is not removed here, so an earlier
        // image stays visible.
        emptyView.setText(TextUtils.isEmpty(message) ? getContext().getString(R.string.no_more_info) : message);
        super.setOnClickListener(null);
    }

    /**
     * The empty state with an image above the text; an empty message keeps the text shown before.
     */
    public final void showEmpty(Drawable image, String message) {
        setVisibility(VISIBLE);
        loadingContainer.setVisibility(GONE);
        errorView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);

        if (!TextUtils.isEmpty(message)) {
            emptyView.setText(message);
        }
        // The image goes in the top slot, with start and end following layout direction; passing
        // null removes it.
        emptyView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, image, null, null);
        super.setOnClickListener(null);
    }

    /**
     * The error state with the network error hint.
     */
    public final void showError() {
        showError(null);
    }

    public ErrorViewNew getErrorView() {
        return errorView;
    }

    /**
     * The listener goes to the error view only.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        errorView.setOnClickListener(listener);
    }

    /**
     * Sets the listener on this container. Only showLoading preserves it; every other show method
     * resets it to null.
     */
    public final void setRetryListener(@Nullable OnClickListener listener) {
        super.setOnClickListener(listener);
    }
}
