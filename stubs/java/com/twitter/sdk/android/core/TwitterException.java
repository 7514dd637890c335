package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's error type ({@code com.twitter.sdk.android:twitter-core}, not served
 * here).
 */
public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
