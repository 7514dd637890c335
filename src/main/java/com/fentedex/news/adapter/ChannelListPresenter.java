/*
 * Channel presenter that keeps the base loading unchanged, puts a placeholder item at the top of
 * each decorated list, and shows the no-related-content view when the channel is empty.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.feed.holder.PlaceholderData;
import com.fentedex.news.data.BaseData;

import java.util.List;

public final class ChannelListPresenter extends BaseNewsListPresenter {

    public ChannelListPresenter(ChannelContract.LoadingView2 view, String channelId) {
        super(view, channelId);
    }

    @Override
    public void loadNewer() {
        super.loadNewer();
    }

    @Override
    protected void onListDecorated(List<BaseData> list) {
        super.onListDecorated(list);
        list.add(0, new PlaceholderData());
    }

    @Override
    protected void onEmpty() {
        this.view.showNoRelatedContent();
    }
}
