package com.fentedex.news.data;

/**
 * Number of unread messages: result 100 means success.
 */
public class MessageCountResponse {
    public int result;
    public String resultDesc;
    public int msgCount;

    public boolean isSuccessful() {
        return result == 100;
    }
}
