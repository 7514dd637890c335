/*
 * Network side of the video list: holds the Retrofit ApiService, the latest list Call and the
 * listeners that receive successful first-page results.
 */
package com.fentedex.news.videolist.repository;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;

public final class VideoRemoteDataSource implements VideoListLoader {

    public static VideoRemoteDataSource instance;

    public ApiService api;
    public Call<BaseResponse<List<ListVideo>>> call;
    /**
     * Iteration in notifyListeners works on a snapshot of this list, so adding a listener
     * meanwhile does not disturb the loop.
     */
    public CopyOnWriteArrayList<ResultCallback<List<ListVideo>>> listeners;

    public VideoRemoteDataSource() {
        this.api = ApiFactory.createService(ApiService.class);
    }

    static void notifyListeners(VideoRemoteDataSource source, List<ListVideo> videos) {
        for (ResultCallback<List<ListVideo>> listener : source.listeners) {
            listener.onResult(videos);
        }
    }

}
