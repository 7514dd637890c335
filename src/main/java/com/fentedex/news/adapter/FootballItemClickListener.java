/*
 * Forwards a click on a football label's icon to its holder's onLabelClicked. It passes the label
 * and the display name captured at bind time, so the holder alone decides how the label screen is
 * opened and how the click is logged.
 */
package com.fentedex.news.adapter;

import android.view.View;

import com.fentedex.news.data.FollowLabelData;

final class FootballItemClickListener implements View.OnClickListener {
    private final FootballFollowAdapter.FootballFollowViewHolder holder;
    private final FollowLabelData label;
    private final String name;

    FootballItemClickListener(
            FootballFollowAdapter.FootballFollowViewHolder holder,
            FollowLabelData label, String name) {
        this.holder = holder;
        this.label = label;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        holder.onLabelClicked(label, name);
    }
}
