package com.fentedex.news.videodetail.model;

/**
 * A related-video row of the video detail page.
 */
public class VideoItemInfo {
    public String videoId;
    public String title;
    public String coverUrl;
    public String publisherName;
    public String topicId;
    public String duration;
}
