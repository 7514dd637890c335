package com.netease.plugin.datacollection.service;

/**
 * Stand-in for the data-collection plug-in's setting service: the app key events are filed under.
 */
public interface DataCollectionCustomService {

    void resetAppkey(String appKey);
}
