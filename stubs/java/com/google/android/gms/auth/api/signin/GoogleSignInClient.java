package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Google Sign-In's client ({@code com.google.android.gms:play-services-auth}, not
 * served here). Its sign-in Intent is addressed to Google Play services, which this build does not
 * have: nothing answers it by itself, so no one is signed in unless a result is handed back.
 */
public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .setPackage("com.google.android.gms")
                .putExtra("callingPackage", activity.getPackageName())
                .putExtra("scopes", options.scopes.toArray(new String[0]))
                .putExtra("serverClientId", options.idTokenRequested ? options.serverClientId : null);
    }
}
