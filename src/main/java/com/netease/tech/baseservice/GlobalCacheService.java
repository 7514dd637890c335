package com.netease.tech.baseservice;

import java.util.Set;

/**
 * A process-wide key/value cache shared between the app and its plugins.
 */
public interface GlobalCacheService {
    void put(String key, Object value);

    Object get(String key);

    Object getAndClean(String key);

    Set<String> keySet();
}
