/*
 * Wraps a comment with its nesting depth, expanded flag and display text.
 */
package com.fentedex.news.newsdetail;

import com.fentedex.news.data.Comment;

public final class CommentItem {

    public Comment comment;
    public int level = 0;
    public boolean expanded;

    public String content;

}
