package com.fentedex.news.service;

import com.netease.tech.baseservice.AppInfoService;

/**
 * The app's own facts for its services: those every plug-in reads through AppInfoService, and
 * the data-collection app key that goes with the current country and language.
 */
public interface AppService extends AppInfoService {

    /** The data-collection app key of the current country and language. */
    String getAppKey();
}
