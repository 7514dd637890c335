/*
 * Binds a FollowShelfData row whose whole layout is a RecyclerView. Each bind builds a new
 * FootballFollowAdapter for the current fragment, activity and channel, then copies the item's
 * follow labels into it.
 */
package com.fentedex.news.feed.holder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.adapter.FootballFollowAdapter;
import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.data.FollowLabelData;

import java.util.List;

public final class FollowShelfViewHolder extends NewsViewHolder<FollowShelfData> {
    private RecyclerView recyclerView;

    public FollowShelfViewHolder(@NonNull Activity activity, @NonNull BaseFragment fragment, @NonNull View rootView) {
        super(activity, fragment, rootView);
    }

    @Override
    public final void initViews(@NonNull View rootView) {
        // The layout root must itself be a RecyclerView, or this cast throws when the holder is
        // created.
        recyclerView = (RecyclerView) rootView;
    }

    @Override
    public final void bindData() {
        FootballFollowAdapter adapter = new FootballFollowAdapter(fragment, activity, channelId);
        recyclerView.setAdapter(adapter);
        List<FollowLabelData> list = item.follows;
        adapter.labels.clear();
        // The labels are copied, so later edits to item.follows do not reach the adapter until the
        // next bind.
        adapter.labels.addAll(list);
        adapter.notifyDataSetChanged();
    }
}
