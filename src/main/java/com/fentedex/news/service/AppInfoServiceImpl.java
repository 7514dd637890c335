/*
 * Supplies app identity strings assembled from AppInfo, CountryUtils, DeviceIdProvider and the API
 * host. The user agent is built once and cached in a static field shared by all instances.
 */
package com.fentedex.news.service;

import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.storage.DeviceIdProvider;

public final class AppInfoServiceImpl implements AppService {
    /**
     * Built lazily on the first getUserAgent call and then reused, so later changes to country,
     * language or device id are not reflected.
     */
    private static String userAgent;

    @Override
    public int getAPILevel() {
        return 0;
    }

    @Override
    public String getVersion() {
        return AppInfo.getVersionName();
    }

    @Override
    public String getVersionCode() {
        return AppInfo.getVersionCode();
    }

    @Override
    public String getChannel() {
        return AppInfo.getChannel();
    }

    @Override
    public String getProduct() {
        return "news_africa";
    }

    @Override
    public String getUserAgent() {
        if (userAgent == null) {
            // The format has a leading space, then
            // product/country-language-appType/version/versionCode, followed by channel and
            // deviceId segments.
            userAgent = " africanewsclient/" + getProduct() + "/" +
                    CountryUtils.getCountryCode() +
                    "-" + CountryUtils.getLanguage() + "-" + CountryUtils.getAppType() + "/" + getVersion() + "/"
                    + getVersionCode() + " channel/"
                    + getChannel() + " deviceId/" + DeviceIdProvider.getDeviceId();
        }
        return userAgent;
    }

    @Override
    public String getPushTopic() {
        String platform = CountryUtils.getAppType();
        // A country code of "none" short-circuits to "none" before the app type is checked.
        if ("none".equals(CountryUtils.getCountryCode())) {
            return "none";
        }
        // App type "2" gets one shared topic, and any other type gets a per-country, per-language
        // topic such as more_ke_sw.
        return "2".equals(platform) ? "news_africa_android" :
                "more_" + CountryUtils.getCountryCode() + "_" + CountryUtils.getLanguage();
    }

    /** The product with the country and language, e.g. "news_africa-ke-sw". */
    @Override
    public String getAppKey() {
        return getProduct() + "-" + CountryUtils.getCountryTag();
    }

    @Override
    public boolean isTest() {
        return !ApiFactory.host.contains("www.");
    }
}
