/*
 * Handles clicks on the bottom refresh button: it scrolls to the top, starts a pull refresh, then
 * animates the button away.
 */
package com.fentedex.news.follow;

import android.view.View;

final class BottomRefreshClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        fragment.resetList();
        fragment.hideBottomRefresh();
    }

    private final ArticleListFragment fragment;

    BottomRefreshClickListener(ArticleListFragment ref) {
        this.fragment = ref;
    }
}
