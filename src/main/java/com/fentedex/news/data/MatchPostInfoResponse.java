/*
 * A server reply carrying a post and a comment; isSuccessful is true only for result code 100.
 */
package com.fentedex.news.data;

public class MatchPostInfoResponse {
    public int result;
    public String resultDesc;
    public Post post;
    public String currentUserId;
    public Comment comment;

    public boolean isSuccessful() {
        return result == 100;
    }
}
