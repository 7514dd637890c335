package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's core ({@code com.twitter.sdk.android:twitter-core}, not served here):
 * available only once {@link Twitter#initialize} has run.
 */
public class TwitterCore {

    private static final TwitterCore INSTANCE = new TwitterCore();

    public static TwitterCore getInstance() {
        Twitter.checkInitialized();
        return INSTANCE;
    }
}
