/*
 * Unlike the real button, a click only starts a login when a fragment has been set; the SDK's
 * button also falls back to the hosting activity and offers logging out when already signed in.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's login button ({@code com.facebook.android:facebook-login}, not
 * served here): a click starts a login for the fragment set with {@link #setFragment} through
 * {@link LoginManager}, whose result reaches the callback registered here.
 */
public class LoginButton extends Button {

    private List<String> permissions = Collections.emptyList();
    private Fragment fragment;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManagerImpl) callbackManager).unregisterCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (fragment != null) {
            LoginManager.getInstance().logInWithReadPermissions(fragment, permissions);
        }
        return true;
    }
}
