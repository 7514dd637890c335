/*
 * Lazily creates one shared holder for the local and remote video sources. The constructor adds
 * the local source to the remote source's listener list, so network results flow into the local
 * store.
 */
package com.fentedex.news.videolist;

import com.fentedex.news.videolist.repository.VideoListLoader;
import com.fentedex.news.videolist.repository.VideoLocalDataSource;
import com.fentedex.news.videolist.repository.VideoRemoteDataSource;

import java.util.concurrent.CopyOnWriteArrayList;

public final class VideoListManager implements VideoListLoader {

    private static VideoListManager instance;
    public VideoLocalDataSource localSource;
    VideoRemoteDataSource remoteSource;

    /**
     * True until the first loadVideos call; while it is set, that call may be served from the
     * local cache instead of the network.
     */
    boolean localLoadPending;

    private VideoListManager() {
        if (VideoLocalDataSource.instance == null) {
            VideoLocalDataSource.instance = new VideoLocalDataSource();
        }
        localSource = VideoLocalDataSource.instance;
        if (VideoRemoteDataSource.instance == null) {
            VideoRemoteDataSource.instance = new VideoRemoteDataSource();
        }
        remoteSource = VideoRemoteDataSource.instance;
        if (remoteSource.listeners == null) {
            remoteSource.listeners = new CopyOnWriteArrayList<>();
        }
        remoteSource.listeners.add(localSource);
        localLoadPending = true;
    }

    public static VideoListManager getInstance() {
        if (instance == null) {
            instance = new VideoListManager();
        }
        return instance;
    }


}
