/*
 * Shows a row of follow labels, each as an icon and a display name, using holders that extend the
 * feed's NewsViewHolder. Binding goes through onPositionBound, and bindData is left empty.
 * onPositionBound reads the label at that position from the adapter's public list, loads its logo,
 * and wires an icon click to onLabelClicked. onLabelClicked opens the label screen and logs an
 * analytics event. The constructor's channelId is kept in the userId field and copied into each
 * holder's channelId.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.feed.holder.NewsViewHolder;
import com.fentedex.news.analytics.AnalyticsHelper;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.followlabel.FollowLabelActivity;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util.ServiceLocator;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;

public final class FootballFollowAdapter extends RecyclerView.Adapter {

    /**
     * Callers fill this list directly, and this adapter sends no change notification for it, so
     * the caller must notify the adapter after changing it.
     */
    public List<FollowLabelData> labels = new ArrayList<>();
    private ImageLoader followService = ServiceLocator.getService(ImageLoader.class);
    private Activity activity;
    private Fragment fragment;
    private String userId;

    @Override
    public int getItemCount() {
        return labels.size();
    }

    public FootballFollowAdapter(Fragment fragment, Activity activity, String channelId) {
        this.activity = activity;
        this.fragment = fragment;
        userId = channelId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_football_follow, parent, false);
        // The holder gets the adapter's activity and fragment; onLabelClicked uses the activity to
        // start the label screen.
        return new FootballFollowViewHolder(activity, fragment, itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((NewsViewHolder) holder).onPositionBound(position);
    }

    final class FootballFollowViewHolder extends NewsViewHolder {

        AppCompatImageView icon;
        TextView nameText;

        FootballFollowViewHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View view) {
            super(activity, fragment, view);
            // channelId belongs to NewsViewHolder and is set here from the value passed to the
            // adapter's constructor.
            channelId = FootballFollowAdapter.this.userId;
        }

        @Override
        public void initViews(@NonNull View view) {
            this.icon = view.findViewById(R.id.iv_icon);
            this.nameText = view.findViewById(R.id.tv_text);
        }

        @Override
        public void bindData() {

        }

        @Override
        public void onPositionBound(int position) {
            // The default icon is set first so a recycled holder does not keep the previous
            // label's image until the logo loads.
            icon.setImageResource(R.drawable.ic_follow_default);
            FollowLabelData label = FootballFollowAdapter.this.labels.get(position);
            String logo = label.getLogo();
            followService.loadImage(
                    icon.getContext(), logo, icon, R.drawable.ic_follow_default,
                    R.drawable.ic_follow_default);

            // The display name is both shown and passed to the click listener, so the logged event
            // uses the same text the user sees.
            final String title = label.getDisplayName();
            nameText.setText(title);
            icon.setOnClickListener(new FootballItemClickListener(this, label, title));
        }

        final void onLabelClicked(FollowLabelData label, String title) {
            Intent intent = new Intent(activity, FollowLabelActivity.class);
            intent.putExtra("followId", label.getId());
            activity.startActivity(intent);
            // Spaces become underscores in the event name; for example a title "Top Scorers" logs
            // ff_new_Top_Scorers.
            AnalyticsHelper.logEvent("ff_new_" + title.replace(" ", "_"));
        }
    }
}
