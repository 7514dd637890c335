package com.fentedex.news.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util.IoSchedulerTransformer;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.FollowButton;
import com.google.gson.Gson;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;

/**
 * Vertical list of follow labels for FollowListActivity: logo, name and a follow button per row.
 * A tap on a row opens the label page; the button follows or unfollows on the server.
 */
public final class FollowAdapter extends RecyclerView.Adapter {

    private final List<FollowLabelData> labels = new ArrayList<>();
    private final ImageLoader followService = ServiceLocator.getService(ImageLoader.class);
    final Activity activity;
    // The list's title key ("Following", "Recommended", ...), as the activity was started with
    final String title;
    /**
     * Told after the server accepted a follow change, with the label's flag already flipped.
     */
    public FollowItemListener<FollowLabelData> itemListener;

    public FollowAdapter(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    /**
     * Replaces the rows with a copy of the given labels.
     */
    public void setData(List<FollowLabelData> data) {
        labels.clear();
        labels.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_follow_list, parent, false);
        return new FollowViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FollowViewHolder followHolder = (FollowViewHolder) holder;
        FollowLabelData label = labels.get(position);
        followHolder.icon.setImageResource(R.drawable.ic_follow_default);
        followService.loadImage(followHolder.icon.getContext(), label.getLogo(), followHolder.icon,
                R.drawable.ic_follow_default, R.drawable.ic_follow_default);
        followHolder.nameText.setText(label.getName());
        followHolder.followButton.setFollowed(label.isIsFollowed());
        followHolder.followButton.setOnClickListener(v -> {
            // The API takes a JSON array of ids; the current state picks the direction.
            String ids = new Gson().toJson(Collections.singleton(label.getId()));
            ApiService apiService = ApiFactory.createService(ApiService.class);
            Observable<BaseResponse> request = label.isIsFollowed() ? apiService.unFollow(ids) : apiService.follow(ids);
            followHolder.followButton.showLoading();
            request.compose(IoSchedulerTransformer.ioToMainThreadScheduler())
                    .subscribe(new FollowObserver(followHolder, label));
        });
        followHolder.itemView.setOnClickListener(new OpenFollowLabelClickListener2(followHolder, label));
    }

    /**
     * Receives a label whose follow state the user changed.
     */
    public interface FollowItemListener<T> {
        void onFollowClick(T data);
    }

    final class FollowViewHolder extends RecyclerView.ViewHolder {
        // owning adapter, reachable from the listener classes
        final FollowAdapter adapter = FollowAdapter.this;
        CircleImageView icon;
        TextView nameText;
        FollowButton followButton;

        FollowViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tv_follow_name);
            followButton = itemView.findViewById(R.id.followButton);
        }
    }
}
