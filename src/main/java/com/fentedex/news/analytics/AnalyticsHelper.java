/*
 * Sends analytics data through two independent channels. logEvent turns a flat key/value argument
 * list into a Bundle and logs it to Firebase Analytics. reportNewsEvent describes one user action
 * on a content item in a Bundle and hands it to the NewsDataService from the ServiceLocator. That
 * Bundle carries the device id, channel id, app version, referrer and, when signed in, the user
 * id.
 */
package com.fentedex.news.analytics;

import android.os.Bundle;
import android.support.annotation.Size;

import com.fentedex.news.App;
import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.storage.DeviceInfo;
import com.fentedex.news.util.ServiceLocator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.netease.plugin.datacollection.service.NewsDataService;

public final class AnalyticsHelper {
    /**
     * 上报事件
     *
     * @param event     事件名
     * @param arguments 参数对，第一个参数为key，第二个为value，依此类推
     */
    public static void logEvent(@Size(max = 40, min = 1) String event, Object... arguments) {
        // Arguments are read in key/value pairs, and the loop runs arguments.length / 2 times, so
        // an odd trailing argument is ignored. A pair with a null key or a null value is skipped.
        // Example: ("a", 1, "b", 2L, "c") stores int a=1 and long b=2 and drops "c".
        Bundle params = new Bundle();
        for (int i = 0; i < (arguments.length / 2); i++) {
            int k = i * 2;
            if (arguments[k] == null || arguments[k + 1] == null) continue;
            // Integer and Long values keep their numeric type in the Bundle; any other value, such
            // as a Double or Boolean, is sent as its toString() text.
            if (arguments[k + 1] instanceof Integer) {
                params.putInt(arguments[k].toString(), (Integer) arguments[k + 1]);
            } else if (arguments[k + 1] instanceof Long) {
                params.putLong(arguments[k].toString(), (Long) arguments[k + 1]);
            } else {
                params.putString(arguments[k].toString(), arguments[k + 1].toString());
            }
        }
        // 通过Firebase上报
        FirebaseAnalytics.getInstance(App.instance).logEvent(event, params);
    }

    /**
     * 新闻相关事件上报
     *
     * @param id 内容id
     * @param sourceType 内容类型
     * @param action 行为
     * @param referrer 来源
     */
    public static void reportNewsEvent(String id, String sourceType, String action, String referrer) {
        // When no NewsDataService is registered, the event is dropped silently and nothing is
        // built.
        NewsDataService service = ServiceLocator.getService(NewsDataService.class);
        if (service == null) return;

        // param
        Bundle params = new Bundle();
        // 已登陆上传userId
        String userId = AccountHelper.getInstance().userId;
        if (userId != null) {
            params.putString("userId", userId);
        }
        params.putString("deviceId", DeviceInfo.getInstance().getDeviceId(App.instance));
        params.putString("itemId", id);
        params.putString("sourceType", sourceType);
        params.putString("action", action);
        params.putString("operId", CountryUtils.getChannelId());
        params.putString("version", AppInfo.getVersionName());
        params.putString("referrer", referrer);

        service.uploadNewsData(params);
    }
}
