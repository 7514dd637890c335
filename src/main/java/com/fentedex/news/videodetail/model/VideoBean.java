package com.fentedex.news.videodetail.model;

import com.fentedex.news.data.ListVideo;

/**
 * Wraps a ListVideo with its like count, which is 0 unless set, and whether the user liked it.
 */
public final class VideoBean {

    public ListVideo video;
    public long likeCount = 0L;
    public boolean liked;
}
