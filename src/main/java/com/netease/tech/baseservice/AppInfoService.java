package com.netease.tech.baseservice;

/**
 * Facts about the host app: API level, version, channel, product, user agent and test mode.
 */
public interface AppInfoService {
    int getAPILevel();

    String getVersion();

    String getVersionCode();

    String getChannel();

    String getProduct();

    String getUserAgent();

    boolean isTest();
}
