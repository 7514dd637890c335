package com.fentedex.news;

import android.app.Application;
import android.content.Context;

import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.crash.CrashHandler;
import com.fentedex.news.crash.CrashLoopGuard;
import com.fentedex.news.router.ForegroundTracker;
import com.fentedex.news.storage.PreferenceStore;
import com.fentedex.news.storage2.PrefsProvider;
import com.fentedex.news.util.NetworkStateReceiver;

/**
 * The application: holds the process-wide context and settings store, and does the start-up
 * wiring nothing else does (app info, crash handler, activity tracking, services, remote config,
 * monitoring SDK) before any screen runs.
 */
public class App extends Application {

    public static App instance;

    public static Context context;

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
        preferenceStore = new PreferenceStore(PrefsProvider.getAppPreferences());

        AppInfo.init(this);
        CrashLoopGuard.start(this);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        ForegroundTracker.init(this);
        NetworkStateReceiver.getInstance().register(this);

        initialized = true;
    }
}
