/*
 * Receives the sorted popular-label list, or the request error, and shows or hides the popular
 * section, always reporting once to onLoadComplete.
 */
package com.fentedex.news.follow;

import android.view.View;

import com.fentedex.news.data.FollowLabelData;

import io.reactivex.functions.BiConsumer;

import java.util.List;

final class PopularConsumer implements BiConsumer<List<FollowLabelData>, Throwable> {
    private final FollowRecommendFragment fragment;

    @Override
    public final void accept(List<FollowLabelData> list, Throwable th) {
        FollowRecommendFragment fragment = this.fragment;
        List<FollowLabelData> followLabelData = list;
        Throwable e = th;
        if (followLabelData != null) {
            // Fewer than 3 labels hides the section. More than 10 keeps the first 10, which are
            // the highest counts because the list is already sorted; for example, 14 labels become
            // 10.
            if (followLabelData.size() < 3) {
                fragment.groupPopular.setVisibility(View.GONE);
                fragment.onLoadComplete();
                return;
            }
            if (followLabelData.size() > 10) {
                followLabelData = followLabelData.subList(0, 10);
            }
            fragment.groupPopular.setVisibility(View.VISIBLE);
            // Any section with content hides the shared loading view.
            fragment.loadingView.setVisibility(View.GONE);
            fragment.popularLabels.clear();
            fragment.popularLabels.addAll(followLabelData);
            fragment.popularAdapter.replaceLabels(fragment.popularLabels);
        }
        // On an error the list is null, so only this branch runs before the report.
        if (e != null) {
            fragment.groupPopular.setVisibility(View.GONE);
        }
        fragment.onLoadComplete();
    }

    PopularConsumer(FollowRecommendFragment fragment) {
        this.fragment = fragment;
    }
}
