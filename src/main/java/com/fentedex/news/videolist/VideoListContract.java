package com.fentedex.news.videolist;

import java.util.List;

/**
 * The video tab's view (VideoListFragment) and presenter (VideoListPresenter).
 */
public interface VideoListContract {

    /**
     * Loading, list and error states of the video list.
     */
    interface VideoListView {
        void setPresenter(Object presenter);

        void showLoading();

        void hideLoading();

        void showVideos(List videos, boolean fromLoadMore);

        void showEmpty();

        void hideEmpty();

        void showNetworkError();

        void showNewVideosTip();

        void stopRefresh();

        void startRefresh();

        void showWrongError();
    }

    /**
     * Loads pages of videos and drops videos the user removed.
     */
    interface Presenter {
        void refresh();

        void deleteVideo(String videoId);

        void loadVideos(boolean isRefreshing, boolean loadMore);
    }
}
