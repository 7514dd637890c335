package com.fentedex.news.videodetail.model;

import com.fentedex.news.data.Comment;

/**
 * One comment row in the detail page; position starts at 0 until it is set.
 */
public final class CommentItem {

    public Comment comment;
    public String text;
    public boolean selected;
    public int position = 0;
    /** Marks the first comment of its list (hot or latest). */
    public boolean first;
}
