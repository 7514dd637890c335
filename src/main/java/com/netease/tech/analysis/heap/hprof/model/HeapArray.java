/*
 * Wraps a HAHA array instance, pairing its element type with that type's size in this dump and
 * deriving its element count.
 */
package com.netease.tech.analysis.heap.hprof.model;

import com.squareup.haha.perflib.ArrayInstance;

/**
 * An array of objects or primitives.
 */
public class HeapArray extends HeapObject {

    private final ArrayInstance array;

    HeapArray(HeapSnapshot snapshot, ArrayInstance array) {
        super(snapshot, array);
        this.array = array;
    }

    public IdKey getArrayType() {
        return new IdKey(array.getArrayType(), snapshot.snapshot.getTypeSize(array.getArrayType()));
    }

    public int getLength() {
        // getSize is in bytes, so 40 bytes of 4-byte ints give 10 elements; a type size of 0 gives
        // length 0 instead of a division by zero.
        int elementSize = snapshot.snapshot.getTypeSize(array.getArrayType());
        return elementSize > 0 ? array.getSize() / elementSize : 0;
    }
}
