/*
 * Keeps an in-memory key-to-object map for put, getAndClean and keySet, while get answers from the
 * located AppService instead of the map.
 */
package com.fentedex.news.service;

import com.fentedex.news.util.ServiceLocator;
import com.netease.tech.baseservice.GlobalCacheService;

import java.util.HashMap;
import java.util.Set;

public final class GlobalCacheServiceImpl implements GlobalCacheService {

    /**
     * HashMap accepts null keys and values.
     */
    private HashMap<String, Object> cache = new HashMap<>();

    public GlobalCacheServiceImpl() {
    }

    @Override
    public void put(String key, Object value) {
        cache.put(key, value);
    }

    @Override
    public Object get(String key) {
        // the key is not used; the push topic of the app service is returned
        AppService appService = ServiceLocator.getService(AppService.class);
        // Returns null when the locator has no AppService.
        if (appService == null) {
            return null;
        }
        return appService.getPushTopic();
    }

    @Override
    public Object getAndClean(String key) {
        // Removes and returns the entry, or returns null if the key was absent.
        return cache.remove(key);
    }

    @Override
    public Set<String> keySet() {
        // This is the map's live key view, so removing a key here also removes its entry.
        return cache.keySet();
    }

}
