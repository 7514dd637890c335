package com.netease.tech.analysis.heap.hprof.model;

import com.squareup.haha.perflib.ClassObj;
import com.squareup.haha.perflib.Instance;

/**
 * An object of the heap dump: an instance, a class, an array or a GC root. The dominator, size and
 * path members answer only after HeapSnapshot.computeDominators.
 */
public abstract class HeapObject {

    /** Id of the object's class; 0 when the dump names none. */
    public long classId;

    /** Bytes of the retained size held by objects the app has given up on; 0 when none is known. */
    public long abandonedSize;

    final HeapSnapshot snapshot;
    final Instance instance;

    HeapObject(HeapSnapshot snapshot, Instance instance) {
        this.snapshot = snapshot;
        this.instance = instance;
        ClassObj classObj = classOf(instance);
        classId = classObj == null ? 0 : classObj.getId();
    }

    private static ClassObj classOf(Instance instance) {
        try {
            return instance.getClassObj();
        } catch (RuntimeException e) {
            // roots and objects of no heap have no class
            return null;
        }
    }

    public Instance getInstance() {
        return instance;
    }

    public HeapObject getImmediateDominator() {
        return snapshot.wrap(instance.getImmediateDominator());
    }

    /**
     * Integer.MAX_VALUE when no GC root reaches the object.
     */
    public int getDistanceToGcRoot() {
        return instance.getDistanceToGcRoot();
    }

    public long getRetainedSize() {
        return instance.getTotalRetainedSize();
    }

    public HeapClass getHeapClass() {
        return (HeapClass) snapshot.wrap(classOf(instance));
    }

    /**
     * The next object on the shortest path towards a GC root, or null.
     */
    public HeapObject getNextInPath() {
        return snapshot.wrap(instance.getNextInstanceToGcRoot());
    }
}
