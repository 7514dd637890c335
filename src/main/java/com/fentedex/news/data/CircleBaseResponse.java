package com.fentedex.news.data;

/**
 * Envelope of the comment (quanzi) API: result 100 means success.
 */
public class CircleBaseResponse<T> {
    public int result;
    public String resultDesc;
    public T data;

    public boolean isSuccessful() {
        return result == 100;
    }
}
