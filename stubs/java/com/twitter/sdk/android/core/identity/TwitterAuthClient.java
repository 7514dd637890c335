package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's login client ({@code com.twitter.sdk.android:twitter-core}, not
 * served here). It signs no one in by itself: a login is handed to the installed Twitter app's
 * single sign-on activity under request code 140, and without that app (there is no OAuth web
 * page to fall back on) it fails at once with "Authorize failed.". The result Intent of a login
 * carries the extras {@code tk}, {@code ts} and {@code screen_name}.
 */
public class TwitterAuthClient {

    private static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
        TwitterCore.getInstance();
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null.");
        }
        if (activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent().setComponent(
                new ComponentName("com.twitter.android", "com.twitter.android.SingleSignOnActivity"));
        if (pending != null || activity.getPackageManager().resolveActivity(intent, 0) == null) {
            callback.failure(new TwitterAuthException("Authorize failed."));
            return;
        }
        pending = callback;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        String token = data == null ? null : data.getStringExtra("tk");
        String secret = data == null ? null : data.getStringExtra("ts");
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret)) {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(token, secret),
                    data.getStringExtra("screen_name"));
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterAuthException("Authorize failed."));
        }
    }
}
