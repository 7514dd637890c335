package com.fentedex.news.followlabel;

/**
 * One list row: type picks the view and data holds its content.
 */
public final class FollowListItem<T> {
    // Row payload: the label, an article or a status code
    T data;
    // View type of the row
    int type;
}
