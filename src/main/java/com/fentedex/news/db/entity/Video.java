/*
 * Plain entity for one cached video-list row. It is created empty or through a constructor that
 * takes all seventeen stored fields in declaration order.
 */
package com.fentedex.news.db.entity;

import com.fentedex.news.db.dao.DaoSession;
import com.fentedex.news.db.dao.VideoDao;

/**
 * A cached row of the video list (table NEWS_VIDEO); videoCoverUrls joins the cover urls with ';'.
 */
public class Video {
    public Long id;
    public String videoId;
    public String videoTitle;
    public String videoUrl;
    public String videoCoverUrls;
    /**
     * Kept as text beside the numeric videoDurationNum.
     */
    public String videoDuration;
    public String videoReleaseTime;
    public String videoCommentId;
    /**
     * Boxed Longs, so these counts can be null, unlike the int height and width below.
     */
    public Long videoCommentNum;
    public Long videoLikeNum;
    public String videoPublishName;
    /**
     * Primitive ints, so they are 0 when not set.
     */
    public int videoHeight;
    public int videoWidth;
    /**
     * A String, separate from the numeric videoLikeNum.
     */
    public String videoLike;
    public String videoTopicId;
    public Long videoDurationNum;
    public Long videoSize;

    /**
     * transient, so Java serialization leaves out the session and DAO references.
     */
    public transient DaoSession daoSession;
    public transient VideoDao dao;

    public Video() {
    }

    public Video(Long id, String videoId, String videoTitle, String videoUrl, String videoCoverUrls,
            String videoDuration, String videoReleaseTime, String videoCommentId, Long videoCommentNum,
            Long videoLikeNum, String videoPublishName, int videoHeight, int videoWidth, String videoLike,
            String videoTopicId, Long videoDurationNum, Long videoSize) {
        this.id = id;
        this.videoId = videoId;
        this.videoTitle = videoTitle;
        this.videoUrl = videoUrl;
        this.videoCoverUrls = videoCoverUrls;
        this.videoDuration = videoDuration;
        this.videoReleaseTime = videoReleaseTime;
        this.videoCommentId = videoCommentId;
        this.videoCommentNum = videoCommentNum;
        this.videoLikeNum = videoLikeNum;
        this.videoPublishName = videoPublishName;
        this.videoHeight = videoHeight;
        this.videoWidth = videoWidth;
        this.videoLike = videoLike;
        this.videoTopicId = videoTopicId;
        this.videoDurationNum = videoDurationNum;
        this.videoSize = videoSize;
    }
}
