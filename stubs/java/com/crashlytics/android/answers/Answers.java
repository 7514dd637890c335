package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Crashlytics Answers ({@code com.crashlytics.sdk.android:answers}, not served here,
 * and its Fabric backend is gone): events are written to the log instead of being uploaded.
 */
public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        if (event == null) {
            throw new NullPointerException("event must not be null");
        }
        Log.d(TAG, "Logged custom event: " + event);
    }

    public void logSignUp(SignUpEvent event) {
        if (event == null) {
            throw new NullPointerException("event must not be null");
        }
        Log.d(TAG, "Logged sign up event: " + event);
    }
}
