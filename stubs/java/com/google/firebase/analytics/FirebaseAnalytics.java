package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.regex.Pattern;

/**
 * Stand-in for Firebase Analytics ({@code com.google.firebase:firebase-analytics}), which is not
 * served here: there is no analytics backend, so a valid event is written to the log instead of
 * being uploaded, and an event with an invalid name is dropped, as the real SDK does.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FA";
    /** Event names: a letter, then letters, digits or underscores, 40 characters at most. */
    private static final Pattern EVENT_NAME = Pattern.compile("[a-zA-Z][a-zA-Z0-9_]{0,39}");

    private static volatile FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    instance = new FirebaseAnalytics();
                }
            }
        }
        return instance;
    }

    public final void logEvent(String name, Bundle params) {
        if (name == null || !EVENT_NAME.matcher(name).matches()) {
            Log.e(TAG, "Invalid event name, event dropped: " + name);
            return;
        }
        Log.d(TAG, "Logging event: " + name + (params == null ? "" : " " + params));
    }
}
