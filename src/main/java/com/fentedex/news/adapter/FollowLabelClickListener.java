/*
 * Click handler for one followed label in FollowingAdapter; it opens FollowLabelActivity from the
 * adapter's activity for that label.
 */
package com.fentedex.news.adapter;

import android.content.Intent;
import android.view.View;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.followlabel.FollowLabelActivity;

final class FollowLabelClickListener implements View.OnClickListener {
    private final FollowingAdapter.FollowingViewHolder holder;
    private final FollowLabelData label;

    FollowLabelClickListener(FollowingAdapter.FollowingViewHolder holder, FollowLabelData label) {
        this.holder = holder;
        this.label = label;
    }

    @Override
    public final void onClick(View v) {
        FollowingAdapter.FollowingViewHolder holder = this.holder;
        FollowLabelData label = this.label;

        Intent intent = new Intent(holder.adapter.activity, FollowLabelActivity.class);
        // The only data passed along is the label's id, under the "followId" extra key.
        intent.putExtra("followId", label.getId());
        holder.adapter.activity.startActivity(intent);
    }
}
