package com.netease.tech.analysis.heap.hprof.model;

import com.squareup.haha.perflib.Type;

/**
 * The element type of an array with its size in this dump (a reference is as wide as the dump's
 * ids); equal for equal types.
 */
public final class IdKey {

    private final Type type;
    private final int size;

    IdKey(Type type, int size) {
        this.type = type;
        this.size = size;
    }

    public Type getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IdKey && ((IdKey) o).type == type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
