package org.spark.apkplug.framework;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.spark.apkplug.service.BundleManagerService;
import org.spark.apkplug.service.StartActivityService;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the apkplug plug-in host. A plain host that loads no real bundles: its system
 * context offers the BundleManagerService (an empty catalogue that remembers the remote list
 * address it was asked to refresh) and the StartActivityService (starts the intent in the app).
 * loadBundle finds no bundle, so the app's plug-in routes end in their "not found" branch.
 */
public final class FrameworkFactory {

    private static final FrameworkFactory instance = new FrameworkFactory();

    private final Framework framework = new HostFramework();

    private FrameworkFactory() {
    }

    public static FrameworkFactory getInstance() {
        return instance;
    }

    public Framework getFramework() {
        return framework;
    }

    /** The host's catalogue: holds no bundle until a real plug-in store fills it. */
    static final class Catalogue implements BundleManagerService {
        final Map<String, Bundle> bundles = new HashMap<>();
        String remoteUrl;

        @Override
        public void refreshRemoteBundleInfo(String url, Object callback) {
            remoteUrl = url;
        }

        @Override
        public synchronized Bundle getBundleInfo(String packageName) {
            return bundles.get(packageName);
        }
    }

    /** The system bundle context: a name-keyed service registry over the host services. */
    static final class HostFramework implements Framework, BundleContext {
        private final Catalogue catalogue = new Catalogue();
        private final Map<String, ServiceReference> references = new HashMap<>();
        private final Map<ServiceReference, Object> services = new HashMap<>();

        HostFramework() {
            register(BundleManagerService.class.getName(), catalogue);
            register(StartActivityService.class.getName(), new StartActivityService() {
                @Override
                public void StartActivity(String bundleName, Intent intent) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getAPKContext().startActivity(intent);
                }
            });
        }

        private void register(String name, Object service) {
            ServiceReference reference = new ServiceReference() {
            };
            references.put(name, reference);
            services.put(reference, service);
        }

        @Override
        public BundleContext getSystemBundleContext() {
            return this;
        }

        @Override
        public synchronized ServiceReference getServiceReference(String clazz) {
            return references.get(clazz);
        }

        @Override
        public synchronized Object getService(ServiceReference reference) {
            return services.get(reference);
        }

        @Override
        public boolean ungetService(ServiceReference reference) {
            return services.containsKey(reference);
        }

        @Override
        public Bundle loadBundle(String packageName) {
            return catalogue.getBundleInfo(packageName);
        }

        /** The host application, the running process's Application. */
        @Override
        public Context getAPKContext() {
            try {
                return (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
    }
}
