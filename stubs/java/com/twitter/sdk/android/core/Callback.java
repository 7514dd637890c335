package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's callback ({@code com.twitter.sdk.android:twitter-core}, not served
 * here).
 */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
