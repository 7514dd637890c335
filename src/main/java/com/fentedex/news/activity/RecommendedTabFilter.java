package com.fentedex.news.activity;

import com.fentedex.news.data.FollowLabelData;

import java.util.List;

import io.reactivex.functions.Predicate;

/**
 * In the Recommended list, leaves out the labels that are followed already; other lists keep all.
 */
final class RecommendedTabFilter implements Predicate<FollowLabelData> {
    private final FollowListActivity activity;
    private final List<FollowLabelData> cache;

    RecommendedTabFilter(FollowListActivity activity, List<FollowLabelData> cache) {
        this.activity = activity;
        this.cache = cache;
    }

    @Override
    public final boolean test(FollowLabelData label) {
        return !"Recommended".equals(activity.title) || !cache.contains(label);
    }
}
