/*
 * Presenter for the recommended feed; it also inserts an ad and a list of recommended follow
 * labels among the articles. loadNewer starts an ad load in the background and refreshes the
 * articles through the base presenter. While three or fewer labels are held, it also requests
 * recommended labels, drops those already followed, and refreshes the list. onListDecorated places
 * an ad at index 11 and onListUpdated places the label list at index 10. refreshFollowState later
 * resyncs each shown label's followed flag with the follow cache.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.feed.holder.FollowLabelListData;
import com.fentedex.news.feed.holder.AdData;
import com.fentedex.news.abtest.AppConfig;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.userdata.FollowCache;
import com.fentedex.news.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public final class RecommendFollowLoader extends BaseNewsListPresenter {

    List<FollowLabelData> labels = new ArrayList<>();
    private FollowLabelListData recommendItem;

    public RecommendFollowLoader(ChannelContract.LoadingView2 view, String channelId) {
        super(view, channelId);
    }

    @Override
    public void loadNewer() {
        ThreadUtils.runInBackground(
                () -> {
                    dataSource.loadAds(new ArticleRepository.AdsCallback() {});
                });
        super.loadNewer();
        // Labels are requested again on each refresh until more than three are held; for example,
        // a held list of 3 still triggers a request.
        if (labels.size() <= 3) {
            dataSource.loadRecommendLabels(new ArticleRepository.RecommendCallback() {
                @Override
                public void onRecommendLoaded(List<FollowLabelData> labels) {
                    // Followed labels are removed only when more than two came back, matching
                    // cache entries by FollowLabelData equality; a result of 2 or fewer is kept as
                    // it is.
                    if (labels != null && labels.size() > 2) {
                        List<FollowLabelData> followCache = FollowCache.loadFollowCache();
                        for (FollowLabelData item : followCache) {
                            labels.remove(item);
                        }
                    }
                    // A null result keeps the previous labels, but refreshDiff runs in either
                    // case.
                    if (labels != null) RecommendFollowLoader.this.labels = labels;
                    refreshDiff();
                }
            });
        }
    }

    @Override
    protected void onListDecorated(List<BaseData> items) {
        super.onListDecorated(items);
        // The check counts articles, while the ad goes at index 11 of the decorated items.
        if (articles.size() > 11 && AppConfig.isListAdShow()) {
            items.add(11, new AdData());
        }
    }

    @Override
    protected void onListUpdated(List<BaseData> items) {
        super.onListUpdated(items);
        // An existing recommendItem is not added a second time, so refreshFollowState can locate
        // the one shown with indexOf.
        if (items.contains(recommendItem)) return;
        // Example: with 3 labels and 11 items the list lands at index 10; with only 2 labels, or
        // with 10 items, nothing is added. follows refers to the labels list held at this moment.
        if (labels.size() > 2 && items.size() > 10) {
            recommendItem = new FollowLabelListData();
            recommendItem.follows = labels;
            items.add(10, recommendItem);
        }
    }

    public void refreshFollowState() {
        int i = displayedItems.indexOf(recommendItem);
        // Only positions above 0 are updated; each label's flag is set from whether the follow
        // cache contains it, and then only that one row is redrawn.
        if (i > 0) {
            List<FollowLabelData> follows = recommendItem.follows;
            List<FollowLabelData> followCache = FollowCache.loadFollowCache();
            for (FollowLabelData data : follows) {
                if (followCache.contains(data)) {
                    data.setIsFollowed(true);
                } else {
                    data.setIsFollowed(false);
                }
            }
            adapter.notifyItemChanged(i);
        }
    }
}
