package com.netease.mam.agent.http.okhttp3;

import okhttp3.EventListener;

/**
 * Stand-in for the NetEase MAM agent's OkHttp event-listener wrapper: returns the app's listener
 * itself, with no agent listener joined to it.
 */
public final class MamSingleEventListener {

    private MamSingleEventListener() {
    }

    public static EventListener createMamEventListener(EventListener listener) {
        return listener;
    }
}
