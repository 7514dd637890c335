/*
 * OkHttp interceptor that rebuilds every outgoing request with client identity headers (device id,
 * model, app version, channel, country, language) before passing it on. The User-Agent taken from
 * AppInfoService at construction, when non-empty, overrides the one from AppInfo. Paths containing
 * /quanzi/ also get productId, plus accountId and userToken when an account with a token exists
 * and the path is not a like call.
 */
package com.fentedex.news.network;

import android.os.Build;
import android.text.TextUtils;

import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.storage.DeviceIdProvider;
import com.fentedex.news.util.ServiceLocator;
import com.netease.tech.baseservice.AppInfoService;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HeaderInterceptor2 implements Interceptor {
    private final String userAgent;

    public HeaderInterceptor2() {
        AppInfoService appInfoService = ServiceLocator.getService(AppInfoService.class);
        if (appInfoService != null) {
            this.userAgent = appInfoService.getUserAgent();
        } else {
            this.userAgent = null;
        }
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder().header("ClientId", "app");
        try {
            // A failure reading Build.MODEL leaves PhoneModel unset instead of failing the
            // request.
            builder.header("PhoneModel", Build.MODEL);
        } catch (Exception e) {
        }
        // A Platform header the caller already set is kept.
        if (TextUtils.isEmpty(chain.request().header("Platform"))) {
            builder.header("Platform", "android");
        }
        CountryUtils.getCountryCode();
        Request.Builder header = builder.removeHeader("User-Agent").addHeader("User-Agent", AppInfo.getUserAgent()).header("DeviceId", DeviceIdProvider.getDeviceId()).header("AppVersion", AppInfo.getVersionName()).header("Channel", AppInfo.getChannel()).header("ApiLevel", "2").header("OperId", CountryUtils.getChannelId()).header("country", CountryUtils.getCountryCode()).header("lang", CountryUtils.getLanguage());
        // header() replaces the AppInfo User-Agent added just above.
        if (!TextUtils.isEmpty(this.userAgent)) {
            header.header("User-Agent", this.userAgent);
        }
        String encodedPath = chain.request().url().encodedPath();
        if (encodedPath.contains("/quanzi/")) {
            if (!(AccountHelper.getInstance().getAccount() == null || AccountHelper.getInstance().getUserToken() == null || encodedPath.contains("quanzi/like"))) {
                header.header("accountId", AccountHelper.getInstance().getUserId()).header("userToken", AccountHelper.getInstance().getUserToken());
            }
            header.header("productId", CountryUtils.getLanguageId());
        }
        return chain.proceed(header.build());
    }
}
