/*
 * Wraps the plugin framework's system bundle context to look up services, start plugin bundles and
 * report whether a plugin is ready to use. getBundleManagerService and both getService methods
 * resolve services by class name and return null when none is registered. getPluginStatus and
 * checkPluginStatus read the same state bits in the same order; the second also shows a toast or
 * launches PluginTranslucentActivity through showDialog instead of returning a code. lastRemoteUrl
 * is shared static state: refreshRemotePlugin records it, and checkPluginStatus reuses it to fetch
 * bundle info again when a package is unknown.
 */
package com.netease.tech.plugin.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.tech.uibusimpl.PluginTranslucentActivity;
import com.plugin.ui.R;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.spark.apkplug.framework.FrameworkFactory;
import org.spark.apkplug.service.BundleManagerService;
import org.spark.apkplug.service.StartActivityService;

public class PluginUtils {

    /**
     * Holds the last URL passed to refreshRemotePlugin; it stays null until that method runs.
     */
    private static String lastRemoteUrl;

    public static BundleManagerService getBundleManagerService() {
        return (BundleManagerService) getService(BundleManagerService.class.getName());
    }

    /**
     * Instance method: the type check returns null rather than throwing when the registered object
     * is not a cls.
     */
    public <T> T getService(Class<T> cls) {
        Object obj = getService(cls.getName());
        if (obj == null) {
            return null;
        }
        if (cls.isAssignableFrom(obj.getClass()))
            return (T) obj;
        else
            return null;
    }

    /**
     * Obtains the service without ungetService, so the reference stays held after the call.
     */
    public static Object getService(String serviceName) {
        BundleContext bundleContext = FrameworkFactory.getInstance()
                .getFramework().getSystemBundleContext();
        ServiceReference serviceReference = bundleContext
                .getServiceReference(serviceName);
        if (serviceReference == null) {
            return null;
        }
        Object service = bundleContext.getService(serviceReference);
        return service;
    }

    public static void refreshRemotePlugin(String remoteUrl) {
        lastRemoteUrl = remoteUrl;

        BundleManagerService bms = getBundleManagerService();
        if (bms != null) {
            // Minutes since the epoch: for example 120000 ms gives 2, so every request within the
            // same minute uses the same URL.
            long currentTimestamp = System.currentTimeMillis() / (1000 * 60);
            bms.refreshRemoteBundleInfo(remoteUrl + "?time=" + currentTimestamp, null);
        }
    }

    public static Bundle startPlugin(String bundleName, boolean startActivity) {
        return startPlugin(bundleName, startActivity, null);
    }

    /**
     * Loads the bundle and starts it unless its state equals 16. A RuntimeException while loading
     * or starting returns null. When startActivity is set and the bundle names a main activity,
     * that activity is launched through StartActivityService with any extras.
     */
    public static Bundle startPlugin(String bundleName, boolean startActivity, android.os.Bundle bundleExtra) {
        BundleContext bundleContext = FrameworkFactory.getInstance().getFramework().getSystemBundleContext();
        Bundle bundle = null;
        try{
            bundle = bundleContext.loadBundle(bundleName);
            if (null != bundle && bundle.getState() != 16) {
                bundle.start();
            }
        }catch(RuntimeException re){
            re.printStackTrace();
            return null;
        }

        if (null != bundle && startActivity) {
            String mainActivity = bundle.getMainActivity();
            if (!TextUtils.isEmpty(mainActivity)) {
                //启动插件并打开MainActivity
                ServiceReference startActivityReference = bundleContext.getServiceReference(StartActivityService.class.getName());
                StartActivityService startActivityService = (StartActivityService) bundleContext.getService(startActivityReference);
                Intent intent = new Intent();
                intent.setClassName(bundleName, bundle.getMainActivity());
                if (bundleExtra != null) {
                    intent.putExtras(bundleExtra);
                }
                startActivityService.StartActivity(bundleName, intent);
                // Releases the StartActivityService reference once the launch call returns.
                bundleContext.ungetService(startActivityReference);
            }
        }
        return bundle;
    }

    public static final int STATUS_NOT_FOUND = 1;
    public static final int STATUS_NOT_INSTALLED = 2;
    public static final int STATUS_NEED_UPDATE = 3;
    public static final int STATUS_HAS_INSTALLED = 4;
    public static final int STATUS_INSTALLING = 5;

    public static boolean checkPluginStatus(String packageName) {
        return checkPluginStatus(packageName, true);
    }

    /**
     * Bits are tested in a fixed order: 4 first, then a missing 2, then 8. For example state 6
     * gives INSTALLING, state 10 gives NEED_UPDATE, state 8 gives NOT_INSTALLED and state 2 gives
     * HAS_INSTALLED.
     */
    public static int getPluginStatus(String packageName) {
        BundleManagerService bms = getBundleManagerService();
        if (bms == null) {
            return STATUS_NOT_FOUND;
        }
        Bundle bundle = bms.getBundleInfo(packageName);
        if (bundle == null) {
            return STATUS_NOT_FOUND;
        }

        if ((bundle.getState() & 4) != 0) {
            return STATUS_INSTALLING;
        }

        if ((bundle.getState() & 2) == 0) {
            return STATUS_NOT_INSTALLED;
        }

        if ((bundle.getState() & 8) != 0) {
            return STATUS_NEED_UPDATE;
        }

        return STATUS_HAS_INSTALLED;
    }

    /**
     * Returns true only for an installed, up-to-date bundle. Each other case is reported to the
     * user instead of returned, and an unknown package also triggers a remote refresh when a URL
     * has been recorded.
     */
    public static boolean checkPluginStatus(String packageName, boolean shouldOpenActivity) {
        BundleManagerService bms = getBundleManagerService();
        if (bms == null) {
            return false;
        }
        BundleContext bundleContext = FrameworkFactory.getInstance().getFramework().getSystemBundleContext();
        Context context = bundleContext.getAPKContext().getApplicationContext();

        Bundle bundle = bms.getBundleInfo(packageName);
        if (bundle == null) {
            if (!TextUtils.isEmpty(lastRemoteUrl)) {
                refreshRemotePlugin(lastRemoteUrl);
            }
            return false;
        }
        // Bytes to megabytes: 3145728 bytes gives 3.0 before formatting.
        String size = Tools.formatFloat3( bundle.getSize() * 1.0f / 1024 / 1024) + "M";
        if ((bundle.getState() & 4) != 0) {
            Toast.makeText(context,  R.string.installing_warning, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The install prompt always passes false for open, so only the update prompt honours
        // shouldOpenActivity.
        if ((bundle.getState() & 2) == 0) {
            showDialog(context, bundle,
                                   context.getString(R.string.install_warning),
                                   String.format(context.getString(R.string.install_warning_content), size),
                                   size,
                                   false);
            return false;
        }
        if ((bundle.getState() & 8) != 0) {
            showDialog(context, bundle,
                                   context.getString(R.string.update_warning),
                                   String.format(context.getString(R.string.update_warning_content), size),
                                   size,
                                   shouldOpenActivity);
            return false;
        }
        return true;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because context may be the application context, which
     * cannot start an activity without it. SINGLE_TOP reuses the prompt if it is already on top.
     */
    private static void showDialog(Context context, Bundle bundle,
                                   String title, String content,
                                   String size,
                                   boolean open) {

        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), PluginTranslucentActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", bundle.getPackageName());
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("size",size);
        intent.putExtra("forceOpenActivity",open);
        context.startActivity(intent);
    }
}
