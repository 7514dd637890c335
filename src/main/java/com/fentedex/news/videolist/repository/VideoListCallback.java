/*
 * Retrofit callback for a video list request. A successful response with business code 10000 goes
 * to the load listener as a network result. For first-page loads that return videos, the cached
 * table is then emptied and the list is passed to the remote source's listeners, which save it.
 * Any other response, and any failure, reports onError.
 */
package com.fentedex.news.videolist.repository;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.videolist.VideoListManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class VideoListCallback implements Callback<BaseResponse<List<ListVideo>>> {

    final VideoRemoteDataSource source;
    final VideoListLoader.LoadListener listener;
    final boolean notifyListeners;

    public VideoListCallback(VideoRemoteDataSource source, VideoListLoader.LoadListener listener,
            boolean notifyListeners) {
        this.source = source;
        this.listener = listener;
        this.notifyListeners = notifyListeners;
    }

    @Override
    public void onResponse(Call<BaseResponse<List<ListVideo>>> call,
            Response<BaseResponse<List<ListVideo>>> response) {
        // A canceled stored call suppresses all listener callbacks, so the view gets neither
        // onLoaded nor onError.
        if (source.call.isCanceled()) {
            return;
        }
        if (response != null && response.isSuccessful()) {
            BaseResponse<List<ListVideo>> body = response.body();
            if (body != null && body.bizCode == 10000) {
                List<ListVideo> videos = body.data;
                new StringBuilder("videos = ").append(videos);
                // The listener is called before the cache is rewritten, so the view update does
                // not wait on the database work below.
                listener.onLoaded(videos, false);
                if (notifyListeners && videos.size() > 0) {
                    // drop the cached videos before the listeners store the new ones
                    VideoListManager manager = VideoListManager.getInstance();
                    if (manager.localSource.hasCachedVideos()) {
                        VideoLocalDataSource localSource = manager.localSource;
                        if (localSource.hasCachedVideos()) {
                            localSource.videoDao.deleteAll();
                        }
                    }
                    // The local source, registered by VideoListManager, receives the list here and
                    // saves it in the background.
                    VideoRemoteDataSource.notifyListeners(source, videos);
                }
                return;
            }
        }
        listener.onError();
    }

    @Override
    public void onFailure(Call<BaseResponse<List<ListVideo>>> call, Throwable t) {
        listener.onError();
    }
}
