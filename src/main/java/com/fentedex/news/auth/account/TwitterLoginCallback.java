/*
 * Receives the result of the Twitter authorization started from LoginDialog. On success it passes
 * the session's auth token and secret to the dialog's server check and caches the Twitter user
 * name. On failure it shows a failure toast.
 */
package com.fentedex.news.auth.account;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.util.ToastUtils;
import com.transsnet.news.more.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

final class TwitterLoginCallback extends Callback<TwitterSession> {

    final LoginDialog loginDialog;

    TwitterLoginCallback(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    @Override
    public void success(Result<TwitterSession> value) {
        TwitterSession twitterSession = value.data;
        // 成功，获取token和secret，第三方登录
        loginDialog.loginWithThirdParty("twitter", twitterSession.getAuthToken().token, twitterSession.getAuthToken().secret);
        // Only the display name is taken from Twitter; the cached avatar URL is left as it was.
        AccountHelper.getInstance().thirdPartyInfo.displayName = twitterSession.getUserName();
        AccountHelper.getInstance().thirdPartyInfo.saveToPreferences();
    }

    @Override
    public void failure(TwitterException exception) {
        // Every authorization failure gets the same generic toast.
        ToastUtils.showToastResource(R.string.login_failed);
    }

}
