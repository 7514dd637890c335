/*
 * Converts the related-video list response into DetailItem rows of VideoItemInfo and stores them
 * as the repository's videoList. It shares the video latch with VideoCallback, and whichever
 * callback brings that latch to zero calls onAllLoaded with the video, this list and the error
 * codes.
 */
package com.fentedex.news.videodetail;

import com.fentedex.news.abtest.AppConfig;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.videodetail.model.DetailItem;
import com.fentedex.news.videodetail.model.VideoItemInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class VideoListCallback implements Callback<BaseResponse<List<ListVideo>>> {

    final VideoDetailRepository repository;
    final VideoDetailCallback callback;

    VideoListCallback(VideoDetailRepository repository, VideoDetailCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<BaseResponse<List<ListVideo>>> call, Response<BaseResponse<List<ListVideo>>> response) {
        // Counted down first, so a cancelled call still frees its share of the latch without
        // reporting.
        repository.videoLatch.countDown();
        if (call.isCanceled()) {
            return;
        }
        // A non-2xx response adds -8 to errorCodes; a 2xx body that fails the bizCode 10000 or
        // null-data check adds nothing and keeps the previous videoList.
        if (response != null && response.isSuccessful()) {
            BaseResponse<List<ListVideo>> base = response.body();
            if (base != null && base.bizCode == 10000 && base.data != null) {
                // Rows go into a new list assigned at the end, so videoList is replaced whole
                // rather than added to; an empty data list makes videoList empty.
                List<DetailItem> list = new ArrayList<>();
                for (ListVideo video : base.data) {
                    DetailItem<VideoItemInfo> item = new DetailItem<>();
                    // 根据配置选择列表项类型
                    if (AppConfig.useAlternativeVideoItem()) {
                        item.viewType = 3;
                    } else {
                        item.viewType = 2;
                    }
                    VideoItemInfo itemInfo = new VideoItemInfo();
                    // Only the first cover URL is used; with no covers coverUrl stays unset, as
                    // publisherName does when publisher is null.
                    if (video.coverUrls != null && video.coverUrls.size() > 0) {
                        itemInfo.coverUrl = video.coverUrls.get(0);
                    }
                    if (video.publisher != null) {
                        itemInfo.publisherName = video.publisher.name;
                    }
                    itemInfo.topicId = video.topicId;
                    itemInfo.videoId = video.id;
                    itemInfo.duration = video.duration;
                    itemInfo.title = video.title;
                    item.value = itemInfo;
                    list.add(item);
                }
                repository.videoList = list;
            }
        } else repository.errorCodes.add(-8);
        if (repository.videoLatch.getCount() == 0) {
            callback.onAllLoaded(repository.video, repository.videoList, repository.errorCodes);
        }
    }

    @Override
    public void onFailure(Call<BaseResponse<List<ListVideo>>> call, Throwable t) {
        // A transport failure records no error code; it only counts down and reports if it is the
        // last of the pair.
        repository.videoLatch.countDown();
        if (repository.videoLatch.getCount() == 0) {
            callback.onAllLoaded(repository.video, repository.videoList, repository.errorCodes);
        }
    }

}
