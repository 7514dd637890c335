package com.fentedex.news.videodetail.model;

/**
 * Row naming a piece of content; timestamp is a boxed Long, so it may be null.
 */
public final class VideoInfoItem {

    public String contentType;
    public String contentId;
    public Long timestamp;
}
