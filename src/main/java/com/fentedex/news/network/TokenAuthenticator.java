/*
 * On an authentication challenge, passes the failed request's Authorization value to the account
 * helper and retries the request with the new token in its place.
 */
package com.fentedex.news.network;

import android.text.TextUtils;

import com.fentedex.news.auth.AccountHelper;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public final class TokenAuthenticator implements Authenticator {

    @Override
    public final Request authenticate(Route route, Response response) throws IOException {
        String oldToken = response.request().header("Authorization");
        //当请求被删除推送id时，不进行token刷新
        if (!response.request().url().encodedPath().endsWith("msg/noticeToken/deleteByUser")) {
            String newToken = AccountHelper.getInstance().refreshAccessToken(oldToken);
            if (!TextUtils.isEmpty(newToken)) {
                return response.request().newBuilder()
                        .header("Authorization", newToken)
                        .build();
            }
        }
        // Returning null tells OkHttp to give up and hand the challenge response to the caller.
        return null;
    }
}
