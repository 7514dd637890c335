package com.fentedex.news.data;

/**
 * Answer to posting a comment or reply: result 100 means it was stored.
 */
public class ReplyMatchPostsResponse {
    public int result;
    public String resultDesc;
}
