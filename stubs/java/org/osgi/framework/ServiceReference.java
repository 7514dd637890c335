package org.osgi.framework;

/**
 * Stand-in for the apkplug host's OSGi ServiceReference: a handle to a registered service.
 */
public interface ServiceReference {
}
