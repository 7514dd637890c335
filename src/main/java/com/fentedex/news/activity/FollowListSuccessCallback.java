/*
 * Receives the filtered Following labels from an Rx stream and replaces the adapter's rows with
 * them.
 */
package com.fentedex.news.activity;

import com.fentedex.news.data.FollowLabelData;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Shows the re-checked Following list.
 */
final class FollowListSuccessCallback implements Consumer<List<FollowLabelData>> {
    private final FollowListActivity activity;

    FollowListSuccessCallback(FollowListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(List<FollowLabelData> labels) {
        activity.adapter.setData(labels);
    }
}
