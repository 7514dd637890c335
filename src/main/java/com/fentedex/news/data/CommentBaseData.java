package com.fentedex.news.data;

/**
 * A row of the replies list: the comment id the row is based on.
 */
public abstract class CommentBaseData {
    public String baseCommentId;
}
