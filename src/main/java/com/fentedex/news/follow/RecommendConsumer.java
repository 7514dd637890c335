/*
 * Handles the recommended-label result and also starts the channel-category request, whatever that
 * result was. The channel response fills the category adapter, and its completion is one more
 * report to onLoadComplete, next to the report this consumer makes for the recommended section.
 */
package com.fentedex.news.follow;

import android.view.View;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.IoSchedulerTransformer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;

import java.util.Iterator;
import java.util.List;

final class RecommendConsumer implements BiConsumer<List<FollowLabelData>, Throwable> {
    private final FollowRecommendFragment fragment;

    @Override
    public final void accept(List<FollowLabelData> t, Throwable th) {
        FollowRecommendFragment fragment = this.fragment;
        List<FollowLabelData> followLabelData = t;
        Throwable e = th;
        // The channel request is started before the recommended list is checked, so categories
        // load even when the recommendation request failed or returned too few labels.
        ApiFactory.createService(ApiService.class)
                .channelsWithFollow()
                .compose(IoSchedulerTransformer.ioToMainThreadScheduler())
                .subscribe(new Observer<BaseResponse<List<ChannelData>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(BaseResponse<List<ChannelData>> response) {
                        // The category section is shown only when the bizCode is 10000 and the
                        // list has at least one channel; otherwise it keeps its current
                        // visibility.
                        if (response.bizCode == 10000) {
                            List<ChannelData> dataList = response.data;
                            if (dataList != null && dataList.size() > 0) {
                                Iterator<ChannelData> iterator = dataList.iterator();
                                // Only the first channel named "World" is removed; the loop stops
                                // after one removal.
                                while (iterator.hasNext()) {
                                    ChannelData temp = iterator.next();
                                    if ("World".equals(temp.channelName)) {
                                        iterator.remove();
                                        break;
                                    }
                                }
                                // The adapter takes the response list itself, with the entry
                                // already removed.
                                fragment.channelAdapter.channels = dataList;
                                fragment.channelAdapter.notifyDataSetChanged();
                                fragment.loadingView.setVisibility(View.GONE);
                                fragment.groupCategory.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // A failed channel request never reaches onComplete, so it adds no report to
                    // onLoadComplete.
                    @Override
                    public void onError(Throwable e) {
                    }
                    @Override
                    public void onComplete() {
                        // Called after a successful response, whether or not any channels were
                        // shown.
                        fragment.onLoadComplete();
                    }
                });
        if (followLabelData != null) {
            // Same rules as the popular section: fewer than 3 labels hides the section, and more
            // than 10 keeps the first 10 in server order.
            if (followLabelData.size() < 3) {
                fragment.groupRecommend.setVisibility(View.GONE);
                fragment.onLoadComplete();
                return;
            }
            if (followLabelData.size() > 10) {
                followLabelData = followLabelData.subList(0, 10);
            }
            fragment.groupRecommend.setVisibility(View.VISIBLE);
            fragment.loadingView.setVisibility(View.GONE);
            fragment.recommendLabels.clear();
            fragment.recommendLabels.addAll(followLabelData);
            fragment.recommendAdapter.replaceLabels(fragment.recommendLabels);

        }
        // On an error the list is null, so the section is hidden and one report is made below.
        if (e != null) {
            fragment.groupRecommend.setVisibility(View.GONE);
        }
        fragment.onLoadComplete();
    }

    RecommendConsumer(FollowRecommendFragment fragment) {
        this.fragment = fragment;
    }
}
