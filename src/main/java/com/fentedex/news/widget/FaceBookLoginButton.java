package com.fentedex.news.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.login.widget.LoginButton;

/**
 * The Facebook SDK's login button, kept out of sight in the layouts: the app's own
 * FBProgressButton is what the user taps, and it calls performClick on this one.
 */
public class FaceBookLoginButton extends LoginButton {

    public FaceBookLoginButton(Context context) {
        super(context);
    }

    public FaceBookLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
