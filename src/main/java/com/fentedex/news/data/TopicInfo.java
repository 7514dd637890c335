package com.fentedex.news.data;

/**
 * Counters of an article or video.
 */
public class TopicInfo {
    public int likeNum;
}
