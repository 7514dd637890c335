/*
 * Shows recommended follow labels in a nested RecyclerView backed by one FollowCardAdapter. The
 * adapter and its listeners are created on the first bind and reused afterwards. The listeners
 * read the holder's current item and presenter fields when they fire, so they follow the latest
 * bind. Removing every label asks the presenter to drop the whole row. onClick does nothing; the
 * "more" link goes through RecommendMoreClickListener.
 */
package com.fentedex.news.feed.holder;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.activity.FollowExploreActivity;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.adapter.FollowCardAdapter;
import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.userdata.FollowCache;
import com.transsnet.news.more.R;

public final class RecommendedViewHolder extends NewsViewHolder<FollowLabelListData> implements View.OnClickListener {
    TextView titleView;
    TextView moreView;
    RecyclerView recyclerView;
    View rootView;

    public RecommendedViewHolder(@NonNull Activity activity, @NonNull BaseFragment fragment, @NonNull View rootView) {
        super(activity, fragment, rootView);
    }

    /**
     * With at least one cached follow, the explore page opens. Otherwise MainActivity is brought
     * forward with CLEAR_TOP and navigation item 1.
     */
    final void openFollowPage() {
        if (FollowCache.loadFollowCache().size() > 0) {
            FollowExploreActivity.start(activity);
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("DEFAULT_NIVAGITION_ITEM", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    @Override
    public final void initViews(@NonNull View rootView) {
        this.rootView = rootView;
        titleView = rootView.findViewById(R.id.textView);
        moreView = rootView.findViewById(R.id.tv_recommend_more);
        recyclerView = rootView.findViewById(R.id.ry_recommend);
    }

    @Override
    public void onClick(View v) {

    }

    private FollowCardAdapter followAdapter;

    @Override
    public final void bindData() {
        // Later binds only refresh the existing adapter. Its labels are reloaded from the new
        // item.
        if (followAdapter != null) {
            followAdapter.replaceLabels(item.follows);
            followAdapter.notifyDataSetChanged();
            return;
        }
        titleView.setText(titleView.getContext().getString(R.string.recommended_for_you));
        moreView.setOnClickListener(new RecommendMoreClickListener(this));

        followAdapter = new FollowCardAdapter(fragment, activity, (byte) 0);
        recyclerView.setAdapter(followAdapter);
        followAdapter.replaceLabels(item.follows);
        // Removing one label also removes it from item.follows, so a later rebind does not show it
        // again. Removing all of them removes this row by its current adapter position.
        followAdapter.removeListener = new FollowCardAdapter.OnLabelRemovedListener() {
            @Override
            public final void onAllLabelsRemoved() {
                presenter.removeItem(getAdapterPosition(), item);
            }

            @Override
            public final void onLabelRemoved(FollowLabelData label) {
                item.follows.remove(label);
            }
        };
        // Mirrors each follow toggle into FollowCache, so other screens reading the cache see the
        // change.
        followAdapter.followListener = data -> {

            if (data.isIsFollowed()) {
                FollowCache.follow(data);
            } else {
                FollowCache.unfollow(data);
            }
        };
    }
}
