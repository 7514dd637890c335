/*
 * Shows the follow categories as a list of names; tapping a row opens the follow list for that
 * channel. The public channels list is filled from outside. Each bind attaches a
 * CategoryClickListener, which reaches the activity through the holder's adapter reference.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util.ServiceLocator;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;

public final class FollowCategoryAdapter extends RecyclerView.Adapter {
    private final String userId;
    private ImageLoader followService;
    Activity activity;
    public List<ChannelData> channels = new ArrayList<>();

    public FollowCategoryAdapter(Activity activity) {
        this.followService = ServiceLocator.getService(ImageLoader.class);
        this.activity = activity;
        userId = AccountHelper.getInstance().userId;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder vh = (CategoryViewHolder) holder;
        ChannelData data = channels.get(position);
        String channelName = data.channelName;
        vh.nameView.setText(channelName);

        // A new listener is set on every bind and replaces the handler the holder set in its
        // constructor. Taps therefore go to CategoryClickListener with the current row's name and
        // id.
        vh.container.setOnClickListener(new CategoryClickListener(vh, channelName, data));
    }

    public final int getItemCount() {
        return channels.size();
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow_browse_categories, parent, false));
    }

    final class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Kept so CategoryClickListener can reach the adapter's activity from the holder.
         */
        final FollowCategoryAdapter adapter = FollowCategoryAdapter.this;
        ConstraintLayout container;
        TextView nameView;
        View divider;

        CategoryViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.cl_category);
            nameView = itemView.findViewById(R.id.tv_category);
            divider = itemView.findViewById(R.id.view);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
        }
    }


}
