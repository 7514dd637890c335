package com.fentedex.news.data;

/**
 * Answer of the comment server's user config (message push switch): result 100 means success.
 */
public class PushResponse {
    public int result;
    public String resultDesc;

    public boolean isSuccessful() {
        return result == 100;
    }
}
