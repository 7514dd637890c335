package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login manager ({@code com.facebook.android:facebook-login}, not
 * served here). It signs no one in: with no Facebook app or login page to hand the login to, a
 * started login comes back to the fragment as a cancelled result under the login request code.
 * A result Intent with RESULT_OK and the extra {@link AccessToken#ACCESS_TOKEN_KEY}, handed to the
 * app's own onActivityResult, reports a login with that token.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private AccessToken currentAccessToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data, callback);
                    }
                });
    }

    public void logOut() {
        currentAccessToken = null;
    }

    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final int requestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                }
            }
        });
    }

    boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        String token = data == null ? null : data.getStringExtra(AccessToken.ACCESS_TOKEN_KEY);
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token)) {
            currentAccessToken = new AccessToken(token);
            if (callback != null) {
                callback.onSuccess(new LoginResult(currentAccessToken));
            }
        } else if (callback != null) {
            callback.onError(new FacebookException("Unexpected call to LoginManager.onActivityResult"));
        }
        return true;
    }
}
