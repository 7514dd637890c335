package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token ({@code com.facebook.android:facebook-core}, not
 * served here). A login result carries the token string in the result Intent's extra
 * {@link #ACCESS_TOKEN_KEY}.
 */
public final class AccessToken {

    public static final String ACCESS_TOKEN_KEY = "access_token";

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
