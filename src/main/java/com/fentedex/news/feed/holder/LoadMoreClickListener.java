package com.fentedex.news.feed.holder;

import android.view.View;

/**
 * Forwards a click on the loading view to its owning LoadingMoreViewHolder, which then calls
 * loadMore to fetch older items.
 */
final class LoadMoreClickListener implements View.OnClickListener {

    private final LoadingMoreViewHolder owner;

    LoadMoreClickListener(LoadingMoreViewHolder owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.loadMore();
    }
}
