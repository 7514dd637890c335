/*
 * Opens the follow list for one category row: a tap starts FollowListActivity with the channel's
 * name and id, launched from the activity of the adapter that owns the holder.
 */
package com.fentedex.news.adapter;

import android.view.View;

import com.fentedex.news.activity.FollowListActivity;
import com.fentedex.news.data.ChannelData;

final class CategoryClickListener implements View.OnClickListener {
    final FollowCategoryAdapter.CategoryViewHolder holder;
    final String channelName;
    final ChannelData channelData;

    CategoryClickListener(FollowCategoryAdapter.CategoryViewHolder holder, String channelName, ChannelData channelData) {
        this.holder = holder;
        this.channelName = channelName;
        this.channelData = channelData;
    }

    @Override
    public final void onClick(View v) {
        FollowListActivity.startWithChannel(this.holder.adapter.activity, channelName, channelData.channelId);
    }
}
