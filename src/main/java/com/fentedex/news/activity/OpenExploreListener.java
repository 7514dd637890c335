package com.fentedex.news.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the explore page from the Following list; the list reloads from the cache when it returns.
 */
final class OpenExploreListener implements View.OnClickListener {
    private final FollowListActivity activity;

    OpenExploreListener(FollowListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivityForResult(new Intent(activity, FollowExploreActivity.class), 1);
    }
}
