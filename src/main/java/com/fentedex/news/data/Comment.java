/*
 * A field-only model of a comment: author and target ids, text, attached URLs, and counts and
 * flags held as strings. replies is a list of the same type, so a comment with its replies forms a
 * tree.
 */
package com.fentedex.news.data;

import java.util.List;

public class Comment {
    public int role;
    public String referId;
    public String postId;
    public String commentId;
    public String type;
    public int replyCnt;
    public String createTime;
    public long createTimestamp;
    public String text;
    public List<String> url;
    public String toUserText;
    public String replyerNickName;
    public String replyerUserId;
    public String toNickName;
    public String replyerAvatarUrl;
    public String like;//这个评论当前用户是否点过赞
    public String likeCount;//这个评论被点赞的数量
    public String showTop;
    public String toDelete;
    public String extra;
    public List<Comment> replies;
    public String floor;
    public String suppStatus;
    public String commentCount;
}
