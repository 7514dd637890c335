package com.fentedex.news.network;

import android.text.TextUtils;

import com.fentedex.news.auth.AccountHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the signed-in account's access token as the Authorization header, which TokenAuthenticator
 * renews when the server answers 401. A request that already names an Authorization keeps it.
 */
public final class ParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header("Authorization") == null && AccountHelper.getInstance().getAccount() != null) {
            String token = AccountHelper.getInstance().fetchAuthToken();
            if (!TextUtils.isEmpty(token)) {
                request = request.newBuilder().header("Authorization", token).build();
            }
        }
        return chain.proceed(request);
    }
}
