package com.netease.tech.baseservice;

/**
 * Base service the host app registers to tell plug-ins and the network layer who it is: version,
 * channel, product and the User-Agent its requests carry.
 */
public interface AppInfoService {

    int getAPILevel();

    String getVersion();

    String getVersionCode();

    String getChannel();

    String getProduct();

    String getUserAgent();

    String getPushTopic();

    boolean isTest();
}
