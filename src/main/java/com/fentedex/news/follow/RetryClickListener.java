/*
 * Retries loading when the loading view is tapped by calling the fragment's loadData again, which
 * repeats the network check and the requests.
 */
package com.fentedex.news.follow;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    private final FollowRecommendFragment fragment;

    @Override
    public final void onClick(View view) {
        fragment.loadData();
    }

    RetryClickListener(FollowRecommendFragment fragment) {
        this.fragment = fragment;
    }
}
