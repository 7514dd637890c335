/*
 * Tracks whether the app has any started activity and reports activity lifecycle steps to the
 * message sender. A counter rises in onActivityStarted and falls in onActivityStopped. The 0-to-1
 * step logs foreground entry, and the 1-to-0 step saves the report and uploads the benchmark file
 * to the performance URL. Created, resumed, paused and destroyed each send their own memory-trend
 * code with the activity's simple name.
 */
package com.netease.tech.analysis;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.netease.tech.analysis.log.Logger;
import com.netease.tech.analysis.dispatch.MessageSender;

public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
	/**
	 * Counts activities that are started but not yet stopped; it depends on the system pairing
	 * every start with a stop.
	 */
	private int activityCount = 0;

	public ActivityCallbacks() {}

	public boolean isForground() {
		return activityCount > 0;
	}

	private void onAppBackground() {
		Logger.trace("appEnterBackground");

		MessageSender.sendSaveReport((Context) null);

        MessageSender.sendUpload(MobileAnalysis.getInstance().getUrlPfm(), "com_netease_benchmark_file");
	}

	private void onAppForeground() {
		Logger.trace("appEnterForground");
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		MessageSender.sendMemoryTrend(101, activity.getClass().getSimpleName(), false);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		MessageSender.sendMemoryTrend(104, activity.getClass().getSimpleName(), false);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		MessageSender.sendMemoryTrend(103, activity.getClass().getSimpleName(), false);
	}

	@Override
	public void onActivityResumed(Activity activity) {
        // Stores the full class name as the current page, while the trend codes use the simple
        // name.
        MobileAnalysis.getInstance().setCurrentPageName(activity.getClass().getName());
        MessageSender.sendMemoryTrend(102, activity.getClass().getSimpleName(), false);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (!isForground()) {
			onAppForeground();
		}
		activityCount++;

	}

	@Override
	public void onActivityStopped(Activity activity) {
		activityCount--;
		if (!isForground()) {
			onAppBackground();
		}
	}

}
