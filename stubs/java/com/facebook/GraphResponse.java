package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph API response ({@code com.facebook.android:facebook-core},
 * not served here): here always the error a request ended with, since no Graph API server exists.
 */
public final class GraphResponse {

    private final String error;

    GraphResponse(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: null, error: " + error + "}";
    }
}
