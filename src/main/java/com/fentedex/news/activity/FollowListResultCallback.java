package com.fentedex.news.activity;

import android.view.View;

import com.fentedex.news.data.FollowLabelData;

import java.util.List;

import io.reactivex.functions.BiConsumer;

/**
 * Ends a server list load: the labels, an empty state, or an error the user can tap to retry.
 */
final class FollowListResultCallback implements BiConsumer<List<FollowLabelData>, Throwable> {
    private final FollowListActivity activity;

    FollowListResultCallback(FollowListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(List<FollowLabelData> labels, Throwable error) {
        if (error != null) {
            activity.loadingView.showError();
            return;
        }
        if (labels.isEmpty()) {
            activity.loadingView.showEmpty("");
            return;
        }
        activity.loadingView.setVisibility(View.GONE);
        activity.adapter.setData(labels);
    }
}
