/*
 * Shows followed labels as rows framed by fixed entries. Position 0 is an add entry that opens the
 * explore screen. Positions 1 to labels.size() show one label each, with its logo loaded through
 * ImageLoader. A view-all entry follows the labels only when there are five or more. Each row gets
 * its own click listener, which reaches the activity through the holder's adapter reference.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.widget.CircleImageView;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;

public final class FollowingAdapter extends RecyclerView.Adapter {

    /**
     * Public and read directly by the count and bind methods, so replacing it needs a notify call
     * to redraw.
     */
    public List<FollowLabelData> labels = new ArrayList<>();
    private final String uid;

    private ImageLoader followService = ServiceLocator.getService(ImageLoader.class);
    Activity activity;
    public FollowingAdapter(Activity activity) {
        this.activity = activity;
        uid = AccountHelper.getInstance().userId;
    }

    @Override
    public final int getItemCount() {
        // Adds one slot for the add entry, plus one for view-all at five or more labels. For
        // example, 3 labels give 4 rows and view-all never appears, while 5 labels give 7 rows
        // with view-all at position 6.
        return labels.size() >= 5 ? labels.size() + 2 : labels.size() + 1 ;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FollowingViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_following, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FollowingViewHolder followingViewHolder = (FollowingViewHolder) holder;
        // The default icon is set first so a recycled holder never keeps an older row's picture;
        // the fixed entries then overwrite it.
        followingViewHolder.icon.setImageResource(R.drawable.ic_follow_default);
        if (position == 0) {
            followingViewHolder.name.setText(followingViewHolder.name.getContext().getString(R.string.add));
            followingViewHolder.icon.setImageResource(R.drawable.ic_follow_add);
            followingViewHolder.itemView.setOnClickListener(new FollowExploreClickListener(followingViewHolder));
        } else if(position == labels.size()+1) {
            followingViewHolder.name.setText(followingViewHolder.name.getContext().getString(R.string.view_all));
            followingViewHolder.icon.setImageResource(R.drawable.ic_follow_viewall);
            followingViewHolder.itemView.setOnClickListener(new FollowListClickListener(followingViewHolder));
        } else {
            // Positions are shifted by one because row 0 is the add entry; the default drawable is
            // passed for both fallback image arguments.
            FollowLabelData labelData = labels.get(position - 1);
            String logo = labelData.getLogo();
            followService.loadImage(followingViewHolder.icon.getContext(), logo, followingViewHolder.icon, R.drawable.ic_follow_default, R.drawable.ic_follow_default);
            String name = labelData.getName();
            followingViewHolder.name.setText(name);
            followingViewHolder.itemView.setOnClickListener(new FollowLabelClickListener(followingViewHolder, labelData));
        }
    }

    final class FollowingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // Owning adapter, reached from the click listeners
        final FollowingAdapter adapter = FollowingAdapter.this;

        CircleImageView icon;
        TextView name;

        View itemView;

        FollowingViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name  = itemView.findViewById(R.id.tv_name);
            this.itemView = itemView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default: break;
            }
        }
    }
}
