package com.netease.tech.uibus;

/**
 * Routes URIs through the registered routers by priority; the routing config can be refreshed
 * from a URL.
 */
public interface UIBusService extends UIRouter {
    void register(UIRouter uiRouter);

    void register(UIRouter uiRouter, int priority);

    void unregister(UIRouter uiRouter);

    void refreshOnlineConfig(String url);
}
