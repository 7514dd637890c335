package org.osgi.framework;

import android.content.Context;

/**
 * Stand-in for the apkplug host's extended OSGi BundleContext. Only the members the app calls.
 */
public interface BundleContext {

    ServiceReference getServiceReference(String clazz);

    Object getService(ServiceReference reference);

    boolean ungetService(ServiceReference reference);

    Bundle loadBundle(String packageName);

    Context getAPKContext();
}
