package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's OAuth 1.0a user token ({@code com.twitter.sdk.android:twitter-core},
 * not served here).
 */
public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
