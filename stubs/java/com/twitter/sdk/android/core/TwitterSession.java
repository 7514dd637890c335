package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's user session ({@code com.twitter.sdk.android:twitter-core}, not
 * served here).
 */
public class TwitterSession {

    private final TwitterAuthToken authToken;
    private final String userName;

    public TwitterSession(TwitterAuthToken authToken, String userName) {
        this.authToken = authToken;
        this.userName = userName;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public String getUserName() {
        return userName;
    }
}
