/*
 * Forwards a click on the recommendations "more" view to the owning holder's openFollowPage.
 */
package com.fentedex.news.feed.holder;

import android.view.View;

final class RecommendMoreClickListener implements View.OnClickListener {
    private final RecommendedViewHolder owner;

    RecommendMoreClickListener(RecommendedViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.openFollowPage();
    }
}
