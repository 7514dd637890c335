package com.fentedex.news.activity;

import android.view.View;

/**
 * Reloads the follow list when the loading view is tapped after an error.
 */
final class RetryClickListener implements View.OnClickListener {
    private final FollowListActivity activity;

    RetryClickListener(FollowListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.loadFollows();
    }
}
