/*
 * Shows one of three footer states by toggling which container is visible: a loading logo, an
 * error view or an empty-text line. Every show method also makes the whole view visible. Clicks
 * registered through setOnClickListener go to the error view instead of this container.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.transsnet.news.more.R;

public class LoadingMoreNew extends FrameLayout {
    public final View loadingContainer;
    public final LoadingImage loadingProgress;
    public final ErrorViewNew errorView;
    public final TextView emptyView;

    /**
     * Both constructors inflate the same layout and start the logo animation at once, so it runs
     * even while the loading container is hidden.
     */
    public LoadingMoreNew(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.loading_view_more, this);
        loadingContainer = findViewById(R.id.loading_container);
        loadingProgress = findViewById(R.id.loading_progress);
        loadingProgress.restartAnimation();
        errorView = findViewById(R.id.error);
        emptyView = findViewById(R.id.empty);
    }

    public LoadingMoreNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.loading_view_more, this);
        loadingContainer = findViewById(R.id.loading_container);
        loadingProgress = findViewById(R.id.loading_progress);
        loadingProgress.restartAnimation();
        errorView = findViewById(R.id.error);
        emptyView = findViewById(R.id.empty);
    }

    /**
     * Produces the same visibility as showError; the hint text goes through the error view's
     * message.
     */
    public final void showHint(String tips) {
        setVisibility(VISIBLE);
        loadingContainer.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);

        errorView.setErrorMessage(tips);
        // Clears any listener on the container itself through super. The error view keeps the
        // listener set through setOnClickListener.
        super.setOnClickListener(null);
    }

    public final void showError(String error) {
        setVisibility(VISIBLE);
        loadingContainer.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);

        errorView.setErrorMessage(error);

        emptyView.setVisibility(GONE);
        super.setOnClickListener(null);
    }

    /**
     * Unlike the other states, this one leaves click listeners untouched.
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

        // A null or empty message falls back to no_more_info.
        emptyView.setText(TextUtils.isEmpty(message) ? getContext().getString(R.string.no_more_info) : message);
        super.setOnClickListener(null);
    }

    public ErrorViewNew getErrorView() {
        return errorView;
    }

    /**
     * Redirected so that only taps on the error view trigger a retry. In this class the
     * container's own listener is only ever set to null.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        errorView.setOnClickListener(listener);
    }

    /**
     * Unlike showError and showHint, this keeps the container's listener.
     */
    public final void showErrorWithRetry() {
        setVisibility(VISIBLE);
        loadingContainer.setVisibility(GONE);
        emptyView.setVisibility(GONE);

        errorView.setVisibility(VISIBLE);
        errorView.showNetworkError();
    }
}
