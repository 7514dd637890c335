/*
 * Local video cache backed by the greenDAO VideoDao. It saves lists handed to onResult on a
 * background thread and answers whether any videos are stored.
 */
package com.fentedex.news.videolist.repository;

import com.fentedex.news.data.ListVideo;
import com.fentedex.news.db.AppDatabase;
import com.fentedex.news.db.dao.VideoDao;
import com.fentedex.news.db.entity.Video;
import com.fentedex.news.util.ThreadUtils;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public final class VideoLocalDataSource implements ResultCallback<List<ListVideo>>,
        VideoListLoader {

    /**
     * Static instance that VideoListManager creates and reads.
     */
    public static VideoLocalDataSource instance;
    public VideoDao videoDao;

    private Runnable saveTask;
    public Runnable deleteTask;

    public VideoLocalDataSource() {
        if (videoDao == null) {
            videoDao = AppDatabase.getInstance().videoDao;
        }
    }

    @Override
    public void onResult(List<ListVideo> videos) {
        // Each result replaces saveTask with a new VideoSaveTask, so the rows are inserted off the
        // calling thread.
        saveTask = new VideoSaveTask(this, videos);
        ThreadUtils.runInBackground(saveTask);
    }

    public boolean hasCachedVideos() {
        // counts the stored videos with a count query
        QueryBuilder<Video> queryBuilder = videoDao.queryBuilder();
        return queryBuilder.buildCount().count() > 0L;
    }

}
