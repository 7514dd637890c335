/*
 * Pairs a payload of any type with the view type it is rendered as.
 */
package com.fentedex.news.newsdetail;

public final class ListItem<T> {
    public int viewType;
    public T data;
}
