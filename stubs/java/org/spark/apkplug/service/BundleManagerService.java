package org.spark.apkplug.service;

import org.osgi.framework.Bundle;

/**
 * Stand-in for the apkplug host's plug-in catalogue service.
 */
public interface BundleManagerService {

    void refreshRemoteBundleInfo(String url, Object callback);

    Bundle getBundleInfo(String packageName);
}
