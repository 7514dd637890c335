/*
 * Shows up to 10 followed labels from FollowCache in a nested RecyclerView. It ignores the bound
 * row item and builds a fresh FollowingAdapter on every bind, so each bind reloads the cache.
 * onClick does nothing.
 */
package com.fentedex.news.feed.holder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.adapter.FollowingAdapter;
import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.userdata.FollowCache;
import com.transsnet.news.more.R;

import java.util.List;

public final class FollowLabelViewHolder extends NewsViewHolder<PlaceholderData> implements View.OnClickListener {
    RecyclerView recyclerView;

    public FollowLabelViewHolder(@NonNull Activity activity, @NonNull BaseFragment fragment, @NonNull View rootView) {
        super(activity, fragment, rootView);
    }

    @Override
    public final void initViews(@NonNull View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    @Override
    public final void bindData() {
        FollowingAdapter adapter = new FollowingAdapter(activity);
        recyclerView.setAdapter(adapter);
        List<FollowLabelData> list = FollowCache.loadFollowCache();
        // subList is a view backed by the cached list, so the adapter's labels share storage with
        // the list FollowCache returned.
        if (list.size() > 10) {
            list = list.subList(0, 10);
        }
        adapter.labels = list;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }
}
