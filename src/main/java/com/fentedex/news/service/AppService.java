package com.fentedex.news.service;

/**
 * The app's own facts for its services: version, channel, product, user agent, the push topic of
 * the current country and language, and the data-collection app key that goes with them.
 */
public interface AppService {

    int getAPILevel();

    String getVersion();

    String getVersionCode();

    String getChannel();

    String getProduct();

    String getUserAgent();

    String getPushTopic();

    boolean isTest();

    /** The data-collection app key of the current country and language. */
    String getAppKey();
}
