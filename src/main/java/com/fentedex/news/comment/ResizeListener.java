/*
 * Receives a view's new and previous height after each size change.
 */
package com.fentedex.news.comment;

public interface ResizeListener {
    void onHeightChanged(int height, int oldHeight);
}
