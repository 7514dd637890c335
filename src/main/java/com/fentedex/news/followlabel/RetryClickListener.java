/*
 * On a tap, reruns the detail load for the activity's current label id, which also reloads the
 * articles.
 */
package com.fentedex.news.followlabel;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    private final FollowLabelActivity activity;

    public final void onClick(View v) {
        activity.loadFollowDetail(activity.labelId);
    }

    RetryClickListener(FollowLabelActivity activity) {
        this.activity = activity;
    }
}
