/*
 * Runnable that deletes the cached video row with a matching videoId; the presenter runs it on a
 * background thread.
 */
package com.fentedex.news.videolist.repository;

import com.fentedex.news.db.dao.VideoDao;
import com.fentedex.news.db.entity.Video;

import java.util.List;

public final class VideoDeleteTask implements Runnable {

    private final VideoLocalDataSource source;
    private final String videoId;

    public VideoDeleteTask(VideoLocalDataSource source, String videoId) {
        this.source = source;
        this.videoId = videoId;
    }

    @Override
    public void run() {
        List<Video> videos = source.videoDao.queryBuilder()
                .where(VideoDao.Properties.videoId.eq(videoId)).list();
        // Only the first match is deleted, and if no row matches, nothing happens.
        if (videos.size() > 0) {
            Video video = videos.get(0);
            source.videoDao.delete(video);
        }
    }
}
