/*
 * Presenter for a channel list that puts a shelf of followed topic labels above the articles.
 * loadNewer fetches the labels only while none are held, then rebuilds the list on the UI thread
 * and scrolls to the top. onListDecorated inserts the shelf at index 0 whenever labels exist.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.feed.holder.FollowShelfData;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.util.ThreadUtils;

import java.util.List;

public final class FollowLabelListLoader extends BaseNewsListPresenter {

    List<FollowLabelData> labels;

    public FollowLabelListLoader(ChannelContract.LoadingView2 view, String channelId) {
        super(view, channelId);
    }

    @Override
    public void loadNewer() {
        super.loadNewer();
        // Once a non-empty label list is held, later refreshes reuse it and never request labels
        // again.
        if (labels == null || labels.size() <= 0) {
            dataSource.loadTopicLabels(new ArticleRepository.TopicLabelCallback() {
                @Override
                public void onTopicsLoaded(List<FollowLabelData> labels) {
                    FollowLabelListLoader.this.labels = labels;
                    // The refresh and the scroll touch the view, so they are posted to the UI
                    // thread.
                    ThreadUtils.runOnUiThread(() -> {
                        refreshDiff();
                        view.scrollToTop();
                    });
                }
            });
        }
    }

    @Override
    protected void onListDecorated(List<BaseData> items) {
        super.onListDecorated(items);
        // A null or empty label list adds no shelf, so the articles start at index 0.
        if (labels != null && labels.size() > 0) {
            FollowShelfData shelf = new FollowShelfData();
            shelf.follows = labels;
            items.add(0, shelf);
        }
    }

    @Override
    protected void onEmpty() {
        view.showNoRelatedContent();
    }
}
