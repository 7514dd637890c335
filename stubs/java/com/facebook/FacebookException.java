package com.facebook;

/**
 * Stand-in for the Facebook SDK's error type ({@code com.facebook.android:facebook-core}, not
 * served here).
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
