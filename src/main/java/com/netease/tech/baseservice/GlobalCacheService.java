package com.netease.tech.baseservice;

import java.util.Set;

/**
 * Base service holding values that one screen or plug-in hands to another by key.
 */
public interface GlobalCacheService {

    void put(String key, Object value);

    Object get(String key);

    Object getAndClean(String key);

    Set<String> keySet();
}
