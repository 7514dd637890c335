package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's call result ({@code com.twitter.sdk.android:twitter-core}, not served
 * here).
 */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
