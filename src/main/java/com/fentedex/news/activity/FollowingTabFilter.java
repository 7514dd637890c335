package com.fentedex.news.activity;

import com.fentedex.news.data.FollowLabelData;

import io.reactivex.functions.Predicate;

/**
 * Keeps the labels of the Following list that are still followed.
 */
final class FollowingTabFilter implements Predicate<FollowLabelData> {
    private final FollowListActivity activity;

    FollowingTabFilter(FollowListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean test(FollowLabelData label) {
        return label.isIsFollowed();
    }
}
