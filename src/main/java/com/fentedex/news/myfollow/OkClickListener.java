/*
 * Click handler that, when the fragment has a listener attached, switches the fragment's loading
 * view into its loading state and then reports OK to that listener.
 */
package com.fentedex.news.myfollow;

import android.view.View;

final class OkClickListener implements View.OnClickListener {
    private final FollowListFragment fragment;

    @Override
    public final void onClick(View view) {
        FollowListFragment fragment = this.fragment;
        if (fragment.listener != null) {
            fragment.loadingView.showLoadingState(null);
            fragment.listener.onOk();
        }
    }

    OkClickListener(FollowListFragment fragment) {
        this.fragment = fragment;
    }
}
