/*
 * Runs once per process before any screen: it fills the static handles first, then installs app
 * info, the crash-loop guard, the crash handler, and activity and network tracking. It then
 * registers the shared services with ServiceLocator and the URI routers with the UI bus, and
 * starts remote config and the analytics session. Other classes read the static fields and look
 * services up through ServiceLocator (FollowAdapter takes its ImageLoader in a field initializer),
 * so these registrations have to exist before any screen or adapter is built.
 */
package com.fentedex.news;

import android.app.Application;
import android.content.Context;

import com.fentedex.news.abtest.AppConfig;
import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.crash.CrashHandler;
import com.fentedex.news.crash.CrashLoopGuard;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.router.ForegroundTracker;
import com.fentedex.news.router.MoreBuzzUriRouter;
import com.fentedex.news.service.AppInfoServiceImpl;
import com.fentedex.news.service.AppService;
import com.fentedex.news.service.GlideImageLoader;
import com.fentedex.news.service.GlobalCacheServiceImpl;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.storage.DeviceIdProvider;
import com.fentedex.news.storage.PreferenceStore;
import com.fentedex.news.storage2.PrefsProvider;
import com.fentedex.news.util.NetworkStateReceiver;
import com.fentedex.news.util.ServiceLocator;
import com.netease.plugin.datacollection.service.DataCollectionCustomService;
import com.netease.plugin.datacollection.service.NewsDataService;
import com.netease.plugin.datacollection.service.NewsDataServiceImpl;
import com.netease.plugin.webcontainer.WebContainerRouter;
import com.netease.tech.analysis.MobileAnalysis;
import com.netease.tech.baseservice.AppInfoService;
import com.netease.tech.baseservice.GlobalCacheService;
import com.netease.tech.uibus.UIBusService;
import com.netease.tech.uibusimpl.UIBusServiceImpl;
import com.twitter.sdk.android.core.Twitter;

/**
 * The application: holds the process-wide context and settings store, and does the start-up
 * wiring nothing else does (app info, crash handler, activity tracking, services, remote config,
 * monitoring SDK) before any screen runs.
 */
public class App extends Application {

    /**
     * Static handle to the running application; null until onCreate assigns it.
     */
    public static App instance;

    /**
     * The application context rather than an activity's, so holding it in a static field keeps no
     * screen alive.
     */
    public static Context context;

    /**
     * Settings store over the app preferences; built in onCreate, so anything reading it earlier
     * sees null.
     */
    public static PreferenceStore preferenceStore;

    /** Set once onCreate has finished the start-up; push binding and the auth screens wait for it. */
    public boolean initialized;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        // These three are assigned before any other start-up step, so every later step finds them
        // set.
        preferenceStore = new PreferenceStore(PrefsProvider.getAppPreferences());

        AppInfo.init(this);
        CrashLoopGuard.start(this);
        // From here on, an uncaught exception on any thread that has no handler of its own goes to
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        ForegroundTracker.init(this);
        NetworkStateReceiver.getInstance().register(this);

        ServiceLocator.register(ImageLoader.class, new GlideImageLoader());
        // One AppInfoServiceImpl instance answers both AppService and AppInfoService lookups, so
        // callers of either type share the same object.
        AppInfoServiceImpl appInfoService = new AppInfoServiceImpl();
        ServiceLocator.register(AppService.class, appInfoService);
        ServiceLocator.register(AppInfoService.class, appInfoService);
        ServiceLocator.register(GlobalCacheService.class, new GlobalCacheServiceImpl());
        UIBusServiceImpl uiBus = new UIBusServiceImpl(this);
        ServiceLocator.register(UIBusService.class, uiBus);
        uiBus.register(new MoreBuzzUriRouter());
        uiBus.register(new WebContainerRouter(this), -1);
        // As above, one NewsDataServiceImpl answers both data-collection service types.
        NewsDataServiceImpl dataService = new NewsDataServiceImpl(this);
        ServiceLocator.register(NewsDataService.class, dataService);
        ServiceLocator.register(DataCollectionCustomService.class, dataService);
        Twitter.initialize(this);
        AppConfig.fetchConfig();

        // the SDK uploads to the app's own backend host, the one ApiFactory calls
        MobileAnalysis.getInstance().init(this, DeviceIdProvider.getDeviceId(), null, null, null,
                "https://" + ApiFactory.host + "/", null);
        // The session starts only after init has been given the device id and the upload host.
        MobileAnalysis.getInstance().startSession(this);

        // Set as the very last step, so true means every start-up step above returned without
        // throwing.
        initialized = true;
    }
}
