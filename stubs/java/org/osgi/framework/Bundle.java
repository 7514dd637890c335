package org.osgi.framework;

/**
 * Stand-in for the apkplug host's extended OSGi Bundle (a plug-in APK). Only the members the app
 * calls; the state is apkplug's bit set: 2 installed, 4 installing, 8 update available, 16 started.
 */
public interface Bundle {

    int getState();

    void start();

    String getMainActivity();

    long getSize();

    String getPackageName();
}
