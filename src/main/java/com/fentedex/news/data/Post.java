package com.fentedex.news.data;

import java.util.List;

/**
 * A comment post (one per article or video): counts, the user's like and a page of comments.
 */
public class Post {
    public String commentCount;
    public String like;
    public String likeCount;
    public List<Comment> comments;
}
