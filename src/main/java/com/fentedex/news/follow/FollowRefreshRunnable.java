/*
 * Re-syncs the followed flag of every popular and recommended label with the current FollowCache,
 * so that cards reflect follow changes made elsewhere. The fragment runs it off the UI thread, and
 * the adapter refreshes are posted back to the UI thread.
 */
package com.fentedex.news.follow;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.userdata.FollowCache;
import com.fentedex.news.util.ThreadUtils;

import java.util.List;

final class FollowRefreshRunnable implements Runnable {
    private final FollowRecommendFragment receiver;

    @Override
    public final void run() {
        // One cache read serves both loops; membership uses FollowLabelData equality.
        List<FollowLabelData> selectedLabelDataList = FollowCache.loadFollowCache();
        for (FollowLabelData labelData : receiver.popularLabels) {
            if (selectedLabelDataList.contains(labelData)) {
                labelData.setIsFollowed(true);
            } else {
                labelData.setIsFollowed(false);
            }
            // A refresh is posted once per label, so a list of 10 labels posts 10
            // notifyDataSetChanged calls.
            ThreadUtils.runOnUiThread(() -> receiver.popularAdapter.notifyDataSetChanged());
        }

        for (FollowLabelData labelData : receiver.recommendLabels) {
            if (selectedLabelDataList.contains(labelData)) {
                labelData.setIsFollowed(true);
            } else {
                labelData.setIsFollowed(false);
            }
            ThreadUtils.runOnUiThread((() -> receiver.recommendAdapter.notifyDataSetChanged()));
        }
    }

    FollowRefreshRunnable(FollowRecommendFragment receiver) {
        this.receiver = receiver;
    }
}
