/*
 * A field-only message record: comment ids, reply type, post id and title, nested info and path,
 * and a system time.
 */
package com.fentedex.news.data;

public class MessageDetail {
    public int firstCommentId;
    public int secondCommentId;
    public int likeCommentId;
    public int replyType;
    public int replyCommentId;
    public String postId;
    public String title;
    public MessageInfo info;
    public MessageMatchInfo path;
    public long sysTime;
}
