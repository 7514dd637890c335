package com.fentedex.news.videolist.repository;

import com.fentedex.news.data.ListVideo;
import com.fentedex.news.db.AppDatabase;
import com.fentedex.news.db.dao.VideoDao;
import com.fentedex.news.util.ThreadUtils;

import java.util.List;

import org.a.a.d.g;

/**
 * On-device cache of the video list. Every list the remote source hands over is stored.
 */
public final class VideoLocalDataSource implements ResultCallback<List<ListVideo>>,
        VideoListLoader {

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
        // The write runs on a background thread. saveTask keeps only the most recent task.
        saveTask = new VideoSaveTask(this, videos);
        ThreadUtils.runInBackground(saveTask);
    }

    /**
     * Queries the database on the calling thread. It is true when at least one row is stored.
     */
    public boolean hasCachedVideos() {
        // counts the stored videos with a count query
        g queryBuilder = g.a(videoDao);
        String countSql = org.a.a.c.d_2.a(queryBuilder.c.a(), queryBuilder.d);
        StringBuilder builder = new StringBuilder(countSql);
        queryBuilder.a(builder, queryBuilder.d);
        String sql = builder.toString();
        queryBuilder.a();
        return org.a.a.d.d_2.a(queryBuilder.c, sql, queryBuilder.b.toArray()).b() > 0L;
    }

}
