/*
 * Drives the video list screen: loadVideos chooses between the cached rows and a network request,
 * and an anonymous LoadListener turns either result into view calls. deleteVideo removes one
 * cached row on a background thread. Apart from the offline early return, only the first load
 * after VideoListManager is created may come from the cache, and only when rows exist. Every other
 * load goes through the remote source, whose callback also rewrites the cache on first-page
 * results.
 */
package com.fentedex.news.videolist;

import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.data.PublisherData;
import com.fentedex.news.db.entity.Video;
import com.fentedex.news.util.NetworkUtils;
import com.fentedex.news.util.ThreadUtils;
import com.fentedex.news.videolist.repository.VideoDeleteTask;
import com.fentedex.news.videolist.repository.VideoListCallback;
import com.fentedex.news.videolist.repository.VideoListLoader;
import com.fentedex.news.videolist.repository.VideoLocalDataSource;
import com.fentedex.news.videolist.repository.VideoRemoteDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


public final class VideoListPresenter implements VideoListContract.Presenter {

    VideoListManager manager;
    VideoListContract.VideoListView view;

    public VideoListPresenter(VideoListContract.VideoListView view) {
        this.manager = VideoListManager.getInstance();
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void refresh() {
        loadVideos(true, false);
    }

    @Override
    public void deleteVideo(String videoId) {
        VideoLocalDataSource localSource = manager.localSource;
        // The task is stored on the local source before it runs, replacing any earlier one, and
        // the DAO lookup and delete happen off the calling thread.
        localSource.deleteTask = new VideoDeleteTask(localSource, videoId);
        ThreadUtils.runInBackground(localSource.deleteTask);
    }

    /**
     * isRefreshing marks a user refresh and loadMore a request for a further page; the offline
     * shortcut applies only when not refreshing, so a refresh always reaches the loading step.
     */
    @Override
    public void loadVideos(boolean isRefreshing, final boolean loadMore) {
        // offline with cached videos: stop the indicators and report the missing network
        if (!isRefreshing && manager.localSource.hasCachedVideos()
                && !NetworkUtils.isNetworkConnected(App.getContext())) {
            if (!loadMore) {
                view.stopRefresh();
            } else {
                view.stopRefresh();
            }
            view.showNetworkError();
            return;
        }

        // Only a user refresh shows the loading indicator, and the listener hides it on either
        // outcome.
        if (isRefreshing) {
            view.showLoading();
        }

        VideoListLoader.LoadListener listener = new VideoListLoader.LoadListener() {
                    @Override
                    public void onLoaded(List<ListVideo> videos, boolean isLocal) {
                        view.hideLoading();
                        if (videos.size() > 0) {
                            view.showVideos(videos, loadMore);
                        } else if (isLocal) {
                            // local video is empty
                            view.showEmpty();
                        }

                        if (!loadMore) {
                            view.stopRefresh();
                            // showNewVideosTip fires only for a non-empty network page on a refresh,
                            // never for a cache hit.
                            if (!isLocal && videos.size() > 0) {
                                view.showNewVideosTip();
                            }
                        } else {
                            view.stopRefresh();
                        }
                    }

                    @Override
                    public void onError() {
                        view.hideLoading();
                        if (!loadMore) {
                            view.stopRefresh();
                        } else {
                            view.stopRefresh();
                        }
                        view.showWrongError();
                        // After a failure the empty state is shown only when there is no cached
                        // list to fall back on.
                        if (!manager.localSource.hasCachedVideos()) {
                            view.showEmpty();
                        }
                    }
                };
        // Load-more pages never rewrite the cache: this flag tells VideoListCallback whether to
        // clear the table and pass the new list to the listeners that save it.
        boolean notifyListeners = !loadMore;

        // the first load is served from the local cache when it holds videos
        if (manager.localLoadPending && manager.localSource.hasCachedVideos()) {
            // Reads all stored rows with a greenDAO query and maps each Video entity field by
            // field to a ListVideo, the reverse of VideoSaveTask.
            List<Video> cachedVideos = manager.localSource.videoDao.queryBuilder().list();
            List<ListVideo> videos = new ArrayList<>();
            for (Video cached : cachedVideos) {
                ListVideo video = new ListVideo();
                video.id = cached.videoId;
                video.commentNum = cached.videoCommentNum;
                video.likeNum = cached.videoLikeNum;
                video.title = cached.videoTitle;
                video.duration = cached.videoDuration;
                video.releaseTime = cached.videoReleaseTime;
                video.videoUrl = cached.videoUrl;
                video.height = cached.videoHeight;
                video.width = cached.videoWidth;
                video.like = cached.videoLike;
                video.topicId = cached.videoTopicId;
                video.durationNum = cached.videoDurationNum;
                video.size = cached.videoSize;
                if (!TextUtils.isEmpty(cached.videoCoverUrls)) {
                    // Cover URLs are stored joined by semicolons; split restores the list, e.g.
                    // "a;b;" gives [a, b] because trailing empty strings are dropped.
                    video.coverUrls = new ArrayList<>(Arrays.asList(cached.videoCoverUrls.split(";")));
                }
                if (!TextUtils.isEmpty(cached.videoPublishName)) {
                    video.publisher = new PublisherData();
                    video.publisher.name = cached.videoPublishName;
                }
                videos.add(video);
            }
            if (cachedVideos.size() > 0) {
                listener.onLoaded(videos, true);
            } else {
                listener.onError();
            }
        } else {
            VideoRemoteDataSource remoteSource = manager.remoteSource;
            // The new call replaces the one stored on the remote source; VideoListCallback checks
            // the stored call's cancel state before handling any response.
            remoteSource.call = remoteSource.api.getVideoList();
            remoteSource.call.enqueue(new VideoListCallback(remoteSource, listener, notifyListeners));
        }
        // Cleared after either branch, so from the second load on, every request that passes the
        // offline check goes to the network.
        manager.localLoadPending = false;
    }


}
