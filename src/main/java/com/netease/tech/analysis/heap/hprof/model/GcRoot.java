package com.netease.tech.analysis.heap.hprof.model;

import com.squareup.haha.perflib.Instance;

/**
 * A GC root, where every path to an object ends.
 */
public class GcRoot extends HeapObject {

    GcRoot(HeapSnapshot snapshot, Instance root) {
        super(snapshot, root);
    }
}
