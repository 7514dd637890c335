package com.fentedex.news.follow;

import android.view.View;

/**
 * Hides the update toast. It is posted 1500 ms after showNewArticlesBar shows it.
 */
final class HideToastRunnable2 implements Runnable {
    private final FollowArticleListFragment fragment;

    HideToastRunnable2(FollowArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.updateToast.setVisibility(View.GONE);
    }
}
