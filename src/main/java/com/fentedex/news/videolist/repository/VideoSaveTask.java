/*
 * Background job that converts each fetched ListVideo into a Video entity and inserts it through
 * the local source's DAO, mirroring the mapping the presenter uses when it reads the cache.
 */
package com.fentedex.news.videolist.repository;

import com.fentedex.news.data.ListVideo;
import com.fentedex.news.db.entity.Video;

import java.util.List;

final class VideoSaveTask implements Runnable {

    private final VideoLocalDataSource source;
    private final List<ListVideo> videos;

    VideoSaveTask(VideoLocalDataSource source, List<ListVideo> videos) {
        this.source = source;
        this.videos = videos;
    }

    @Override
    public void run() {
        StringBuilder sb = new StringBuilder();
        for (ListVideo video : videos) {
            Video v = new Video();
            v.videoId = video.id;
            v.videoCommentNum = video.commentNum;
            v.videoDuration = video.duration;
            v.videoTitle = video.title;
            v.videoReleaseTime = video.releaseTime;
            v.videoLikeNum = video.likeNum;
            v.videoUrl = video.videoUrl;
            v.videoHeight = video.height;
            v.videoWidth = video.width;
            v.videoLike = video.like;
            v.videoTopicId = video.topicId;
            v.videoDurationNum = video.durationNum;
            v.videoSize = video.size;
            // A missing publisher leaves videoPublishName unset, and the presenter then builds no
            // PublisherData when reading the row back.
            if (video.publisher != null) {
                v.videoPublishName = video.publisher.name;
            }

            // The builder is reused across videos, so it must be emptied before this video's
            // covers are collected.
            sb.delete(0, sb.length());
            if (video.coverUrls != null && video.coverUrls.size() != 0) {
                for (String coverUrl : video.coverUrls) {
                    // Each URL gets a trailing semicolon, e.g. [a, b] is stored as "a;b;"; with no
                    // covers the field stays unset.
                    sb.append(coverUrl + ";");
                }
                v.videoCoverUrls = sb.toString();
            }

            source.videoDao.insert(v);
            new StringBuilder().append("cur video id = ").append(v.id);
        }
    }


}
