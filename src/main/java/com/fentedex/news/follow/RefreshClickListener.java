/*
 * On a click of the bottom-refresh button, jumps the article list to the top with the refresh
 * header showing, then animates the button out.
 */
package com.fentedex.news.follow;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    private final FollowArticleListFragment fragment;
    RefreshClickListener(FollowArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        FollowArticleListFragment articleListFragment = this.fragment;
        articleListFragment.resetList();
        articleListFragment.hideBottomRefresh();
    }
}
