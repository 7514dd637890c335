/*
 * Stores the single video's details in the repository and counts down the video latch it shares
 * with VideoListCallback. Whichever of the two brings that latch to zero calls onAllLoaded with
 * the video, the related-video list and the collected error codes, so the screen hears once for
 * both requests even when one fails.
 */
package com.fentedex.news.videodetail;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListVideo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class VideoCallback implements Callback<BaseResponse<ListVideo>> {

    final VideoDetailRepository repository;
    final VideoDetailCallback callback;

    VideoCallback(VideoDetailRepository repository, VideoDetailCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<BaseResponse<ListVideo>> call, Response<BaseResponse<ListVideo>> response) {
        // Counted down before the cancel check, so a cancelled call uses up one of the two counts
        // without reporting.
        repository.videoLatch.countDown();
        if (call.isCanceled()) {
            return;
        }
        // -7 is recorded only for a non-2xx response. A body that fails the bizCode check leaves
        // video unchanged and adds no code.
        if (response.isSuccessful()) {
            BaseResponse<ListVideo> base = response.body();
            if (base != null && base.bizCode == 10000 && base.data != null) {
                repository.video = base.data;
            }
        } else repository.errorCodes.add(-7);
        if (repository.videoLatch.getCount() == 0) {
            callback.onAllLoaded(repository.video, repository.videoList, repository.errorCodes);
        }
    }

    @Override
    public void onFailure(Call<BaseResponse<ListVideo>> call, Throwable t) {
        // A transport failure records no error code; it only counts down and reports if it is the
        // last of the pair.
        repository.videoLatch.countDown();
        if (repository.videoLatch.getCount() == 0) {
            callback.onAllLoaded(repository.video, repository.videoList, repository.errorCodes);
        }
    }
}
