/*
 * Copies cookies from OkHttp responses into the WebView CookieManager under the response URL, so
 * pages opened in a WebView see them.
 */
package com.fentedex.news.network;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.fentedex.news.App;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class WebViewCookieJar implements CookieJar {

    private CookieManager cookieManager;

    /**
     * If CookieManager cannot be obtained, the exception is swallowed and the field stays null,
     * which makes saving a no-op. Before Lollipop, the sync manager must be created before cookies
     * are used.
     */
    public WebViewCookieJar() {
        try {
            cookieManager = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(App.context);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (url != null && cookies != null && cookieManager != null) {
            String urlString = url.toString();

            for (Cookie cookie : cookies) {
                try {
                    // Each cookie is written in Set-Cookie form. The first failure returns at
                    // once, so the remaining cookies in the list are skipped.
                    cookieManager.setCookie(urlString, cookie.toString());
                } catch (Throwable ignore) {
                    return;
                }
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // Cookies are not attached to outgoing requests
        return Collections.emptyList();
    }
}
