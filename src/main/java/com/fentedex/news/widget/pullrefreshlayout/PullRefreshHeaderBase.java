package com.fentedex.news.widget.pullrefreshlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Base of a pull-to-refresh header: inflates the subclass's layout into itself, lets it bind its
 * views, and takes the pull callbacks of PullRefreshLayout (each does nothing here).
 */
public abstract class PullRefreshHeaderBase extends FrameLayout implements PullRefreshLayout.PullListener {

    public PullRefreshHeaderBase(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        bindViews();
    }

    protected abstract int getLayoutId();

    protected abstract void bindViews();

    @Override
    public void onPull(float progress) {
    }

    @Override
    public void showReleaseHint() {
    }

    @Override
    public void showPullHint() {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void onFinish(boolean success) {
    }

    @Override
    public void reset() {
    }
}
