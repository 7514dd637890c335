package org.spark.apkplug.service;

import android.content.Intent;

/**
 * Stand-in for the apkplug host's service that opens an activity of a plug-in.
 */
public interface StartActivityService {

    void StartActivity(String bundleName, Intent intent);
}
