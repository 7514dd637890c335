package com.fentedex.news.videodetail.model;

/**
 * The info row of a video: its title, publisher name and post time; timestamp is a boxed Long, so
 * it may be null.
 */
public final class VideoInfoItem {

    public String publisherName;
    public String title;
    public Long timestamp;
}
