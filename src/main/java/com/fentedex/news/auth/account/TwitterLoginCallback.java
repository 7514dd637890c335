package com.fentedex.news.auth.account;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.util.ToastUtils;
import com.transsnet.news.more.R;
import com.twitter.sdk.android.core.r;
import com.twitter.sdk.android.core.v;
import com.twitter.sdk.android.core.x;

final class TwitterLoginCallback extends com.twitter.sdk.android.core.c_2<x> {

    final LoginDialog loginDialog;

    TwitterLoginCallback(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    @Override
    public void a(com.twitter.sdk.android.core.j<x> value) {
        x twitterSession = value.a;
        // 成功，获取token和secret，第三方登录
        loginDialog.loginWithThirdParty("twitter", ((r) twitterSession.a).b, ((r) twitterSession.a).c);
        AccountHelper.getInstance().thirdPartyInfo.displayName = twitterSession.c;
        AccountHelper.getInstance().thirdPartyInfo.saveToPreferences();
    }

    @Override
    public void a(v exception) {
        ToastUtils.showToastResource(R.string.login_failed);
    }

}
