package com.fentedex.news.newsdetail;

import com.fentedex.news.data.CommentBaseData;

/**
 * Load-more row of a comment list: whether another page may follow and the id it starts after.
 */
public class CommentPageInfo extends CommentBaseData {
    public boolean hasMore;
    public String lastCommentId;
}
