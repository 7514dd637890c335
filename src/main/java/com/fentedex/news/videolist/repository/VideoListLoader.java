/*
 * Load contract: LoadListener gets a video list flagged as local or remote, or an error.
 */
package com.fentedex.news.videolist.repository;

import com.fentedex.news.data.ListVideo;

import java.util.List;

public interface VideoListLoader {

    interface LoadListener {
        void onLoaded(List<ListVideo> videos, boolean fromLocal);

        void onError();
    }

}
