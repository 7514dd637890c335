/*
 * Click handler for the trailing view-all row of FollowingAdapter; it opens FollowListActivity
 * from the adapter's activity, passing the string "Following".
 */
package com.fentedex.news.adapter;

import android.view.View;

import com.fentedex.news.activity.FollowListActivity;

final class FollowListClickListener implements View.OnClickListener {
    private final FollowingAdapter.FollowingViewHolder holder;

    FollowListClickListener(FollowingAdapter.FollowingViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        FollowListActivity.start(this.holder.adapter.activity, "Following");
    }
}
