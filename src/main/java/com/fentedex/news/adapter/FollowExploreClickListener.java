/*
 * Click handler for the first row of FollowingAdapter, the add entry; it opens
 * FollowExploreActivity from the adapter's activity.
 */
package com.fentedex.news.adapter;

import android.view.View;

import com.fentedex.news.activity.FollowExploreActivity;

final class FollowExploreClickListener implements View.OnClickListener {
    private final FollowingAdapter.FollowingViewHolder holder;

    FollowExploreClickListener(FollowingAdapter.FollowingViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        FollowExploreActivity.start(this.holder.adapter.activity);
    }
}
