package com.fentedex.news.feed.holder;

import android.view.View;

/**
 * Forwards a tap on the refresh row to its owning RefreshViewHolder, whose reload asks the
 * presenter to retry.
 */
final class RefreshClickListener implements View.OnClickListener {

    private final RefreshViewHolder owner;

    RefreshClickListener(RefreshViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.reload();
    }

}
