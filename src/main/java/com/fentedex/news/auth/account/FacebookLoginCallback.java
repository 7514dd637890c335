/*
 * Sends the result of a Facebook login started from LoginDialog onward. On success the access
 * token goes to the dialog's server check, and a Graph "me" request is sent, whose reply
 * FacebookProfileCallback handles. On error a failure toast is shown.
 */
package com.fentedex.news.auth.account;

import com.fentedex.news.util.ToastUtils;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.transsnet.news.more.R;

final class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    final LoginDialog loginDialog;

    FacebookLoginCallback(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The access token string serves as the openId and no secret is sent. This server check
        // and the profile request below both run asynchronously, and neither waits for the other.
        loginDialog.loginWithThirdParty("facebook",
                loginResult.getAccessToken().getToken(), null);
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new FacebookProfileCallback(FacebookLoginCallback.this));
        request.executeAsync();
    }

    /**
     * A cancelled Facebook login does nothing here, not even a toast.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
        ToastUtils.showToastResource(R.string.login_failed);
    }
}
