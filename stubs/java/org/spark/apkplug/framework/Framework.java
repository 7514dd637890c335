package org.spark.apkplug.framework;

import org.osgi.framework.BundleContext;

/**
 * Stand-in for the apkplug host framework: hands out the system bundle context.
 */
public interface Framework {

    BundleContext getSystemBundleContext();
}
