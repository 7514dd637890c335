/*
 * Forwards the system's low-memory signal to the message sender as code 301 with no page name;
 * configuration changes and trim-memory levels are ignored.
 */
package com.netease.tech.analysis;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.netease.tech.analysis.dispatch.MessageSender;

class ApplicatonCallbacks implements ComponentCallbacks2{

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {
        MessageSender.sendMemoryTrend(301, null, true);

    }

    @Override
    public void onTrimMemory(int level) {

    }

}
