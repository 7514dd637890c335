package com.netease.plugin.datacollection.service;

import android.os.Bundle;

/**
 * Stand-in for the data-collection plug-in's service that takes the app's news events (exposure,
 * click, report; keys such as itemId, sourceType, action, deviceId, version).
 */
public interface NewsDataService {

    void uploadNewsData(Bundle data);
}
