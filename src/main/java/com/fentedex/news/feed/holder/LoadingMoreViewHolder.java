/*
 * Drives the load-more footer of the feed by asking the presenter for older items and showing the
 * outcome in a LoadingMoreNew view. Loading starts in two ways. It starts automatically each time
 * the footer is bound, and again when the user taps the loading view through
 * LoadMoreClickListener. The two paths pass separate callbacks that differ only in how failures
 * are shown.
 */
package com.fentedex.news.feed.holder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.adapter.BaseNewsListPresenter;
import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.widget.LoadingMoreNew;
import com.transsnet.news.more.R;

public final class LoadingMoreViewHolder extends NewsViewHolder<LoadingMoreData> {

    private LoadingMoreNew loadingView;

    public LoadingMoreViewHolder(@NonNull Activity activity, @NonNull BaseFragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public void bindData() {
        // Each bind requests older items, so reaching the footer loads more without a tap;
        // failures on this path only show a text hint.
        presenter.loadOlder(new BaseNewsListPresenter.LoadMoreCallback() {
            @Override
            public void onLoadStart() {
                loadingView.showLoading();
            }

            @Override
            public void onNoMore() {
                // The no-more case shows no_more_info as an empty state instead of hiding the
                // footer.
                loadingView.showEmpty(loadingView.getResources().getString(R.string.no_more_info));
            }

            @Override
            public void onLoadSuccess() {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onNetworkError() {
                loadingView.showHint(App.instance.getString(R.string.no_internet));
            }

            @Override
            public void onLoadError() {
                loadingView.showHint(App.instance.getString(R.string.load_failed));
            }
        });
    }

    @Override
    public void initViews(@NonNull View itemView) {
        loadingView = itemView.findViewById(R.id.loading);
        TextView textView = itemView.findViewById(R.id.loading_hint);
        textView.setText(textView.getResources().getString(R.string.loading_more_news));
        loadingView.setOnClickListener(new LoadMoreClickListener(this));
    }

    /**
     * Called from LoadMoreClickListener; unlike bindData, it shows a retry state on network errors
     * and the failed message on other errors.
     */
    final void loadMore() {
        presenter.loadOlder(new BaseNewsListPresenter.LoadMoreCallback() {
            @Override
            public void onLoadStart() {
                loadingView.showLoading();
            }

            @Override
            public void onNoMore() {
                loadingView.showEmpty(loadingView.getResources().getString(R.string.no_more_info));
            }

            @Override
            public void onLoadSuccess() {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onNetworkError() {
                loadingView.showErrorWithRetry();
            }

            @Override
            public void onLoadError() {
                loadingView.showError(loadingView.getResources().getString(R.string.failed));
            }
        });
    }
}
