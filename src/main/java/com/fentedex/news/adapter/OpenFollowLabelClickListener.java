/*
 * Opens the follow label screen when a card is tapped. The label id is passed as the followId
 * extra, and the screen is started from the adapter's activity, which is read at click time.
 */
package com.fentedex.news.adapter;

import android.content.Intent;
import android.view.View;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.followlabel.FollowLabelActivity;

final class OpenFollowLabelClickListener implements View.OnClickListener {
    private final FollowCardAdapter.CardViewHolder holder;
    private final FollowLabelData label;

    OpenFollowLabelClickListener(FollowCardAdapter.CardViewHolder holder, FollowLabelData label) {
        this.holder = holder;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(holder.adapter.activity, FollowLabelActivity.class);
        intent.putExtra("followId", label.getId());
        holder.adapter.activity.startActivity(intent);
    }
}
