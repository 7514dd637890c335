package com.fentedex.news.data;

import java.util.List;

/**
 * One page of the user's messages: result 100 means success.
 */
public class MessageResponse {
    public int result;
    public String resultDesc;
    public List<Message> messages;

    public boolean isSuccessful() {
        return result == 100;
    }
}
