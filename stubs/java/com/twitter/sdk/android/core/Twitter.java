package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Stand-in for Twitter Kit's entry point ({@code com.twitter.sdk.android:twitter-core}, not served
 * here): the kit must be initialized, as the real one must, before a TwitterAuthClient is made.
 */
public class Twitter {

    private static volatile Context context;

    public static void initialize(Context context) {
        Twitter.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static void checkInitialized() {
        if (context == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
    }
}
