package com.netease.tech.uibus;

/**
 * The UI bus: opens URIs through its configured plug-in routes and the UIRouters registered with
 * it (highest priority first), and can replace its route config from a URL.
 */
public interface UIBusService extends UIRouter {

    void register(UIRouter router);

    void register(UIRouter router, int priority);

    void unregister(UIRouter router);

    void refreshOnlineConfig(String url);
}
