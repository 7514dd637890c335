package com.fentedex.news.data;

/**
 * Envelope of the content/account API: bizCode 10000 means success, message explains a failure.
 */
public class BaseResponse<T> {
    public int bizCode;
    public String message;
    public T data;
}
