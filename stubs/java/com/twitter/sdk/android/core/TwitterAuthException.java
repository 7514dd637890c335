package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's authorization error ({@code com.twitter.sdk.android:twitter-core},
 * not served here).
 */
public class TwitterAuthException extends TwitterException {

    public TwitterAuthException(String message) {
        super(message);
    }
}
