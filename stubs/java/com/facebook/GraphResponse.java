package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API response ({@code com.facebook.android:facebook-core},
 * not served here): the object the request returned, or the error it ended with.
 */
public final class GraphResponse {

    private final JSONObject object;
    private final String error;

    GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + object + ", error: " + error + "}";
    }
}
