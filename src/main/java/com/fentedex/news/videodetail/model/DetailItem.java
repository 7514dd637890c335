package com.fentedex.news.videodetail.model;

/**
 * Pairs a value of any type with an int index; the index starts at 0.
 */
public final class DetailItem<T> {

    public T value;
    public int index;
}
