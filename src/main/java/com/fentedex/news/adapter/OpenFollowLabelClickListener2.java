/*
 * Opens the follow label screen when a FollowAdapter row is tapped. The label id is passed under
 * the followId extra, and the screen is started from that adapter's activity.
 */
package com.fentedex.news.adapter;

import android.content.Intent;
import android.view.View;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.followlabel.FollowLabelActivity;

final class OpenFollowLabelClickListener2 implements View.OnClickListener {
    private final FollowLabelData label;

    /**
     * The holder is stored only so the adapter's activity can be read at click time instead of at
     * bind time.
     */
    OpenFollowLabelClickListener2(FollowAdapter.FollowViewHolder holder, FollowLabelData label) {
        this.holder = holder;
        this.label = label;
    }

    private final FollowAdapter.FollowViewHolder holder;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(holder.adapter.activity, FollowLabelActivity.class);
        intent.putExtra("followId", label.getId());
        holder.adapter.activity.startActivity(intent);
    }
}
