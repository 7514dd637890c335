package com.fentedex.news.videodetail.model;

/**
 * A row of the video detail list: its value and its view type (see VideoDetailAdapter), which
 * starts at 0.
 */
public final class DetailItem<T> {

    public T value;
    public int viewType;
}
