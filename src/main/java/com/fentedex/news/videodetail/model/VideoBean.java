package com.fentedex.news.videodetail.model;

import com.fentedex.news.data.ListVideo;

/**
 * Wraps a ListVideo with a playback position, which is 0 unless set, and a hasMore flag.
 */
public final class VideoBean {

    public ListVideo video;
    public long position = 0L;
    public boolean hasMore;
}
