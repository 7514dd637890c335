/*
 * Click listener that treats any click on its view as a back press on the owning
 * FollowListActivity.
 */
package com.fentedex.news.activity;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }

    private final FollowListActivity activity;

    BackClickListener(FollowListActivity followListActivity) {
        activity = followListActivity;
    }
}
