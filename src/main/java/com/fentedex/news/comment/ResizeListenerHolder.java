/*
 * Lets a view take the single ResizeListener that hears its height changes.
 */
package com.fentedex.news.comment;

public interface ResizeListenerHolder {
    void setResizeListener(ResizeListener listener);
}
