package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API request ({@code com.facebook.android:facebook-core},
 * not served here). There is no Graph API server to ask, so an executed request completes on the
 * main thread with no object and an error response.
 */
public final class GraphRequest {

    private final String graphPath;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(String graphPath, GraphJSONObjectCallback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest("me", callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(null, new GraphResponse(
                            "no Graph API server to answer /" + graphPath));
                }
            }
        });
    }

    /** Receives the JSON object of a request. */
    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }
}
