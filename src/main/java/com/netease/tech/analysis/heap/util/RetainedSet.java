/*
 * Wraps a HashSet of boxed long ids, so adding an id already held or removing one not held changes
 * nothing, and size counts distinct ids.
 */
package com.netease.tech.analysis.heap.util;

import java.util.HashSet;
import java.util.Set;

/**
 * A set of object ids.
 */
public class RetainedSet {

    private final Set<Long> ids = new HashSet<>();

    public boolean contains(long id) {
        return ids.contains(id);
    }

    public void add(long id) {
        ids.add(id);
    }

    public void remove(long id) {
        ids.remove(id);
    }

    public int size() {
        return ids.size();
    }
}
