package com.fentedex.news.data;

/**
 * A message: type 1 is a reply, 4 a like; role 1 is an official account.
 */
public class Message {
    public String messageId;
    public int type;
    public int role;
    public MessageDetail detail;
}
