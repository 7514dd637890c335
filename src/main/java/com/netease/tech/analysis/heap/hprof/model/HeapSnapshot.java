package com.netease.tech.analysis.heap.hprof.model;

import com.netease.tech.analysis.heap.hprof.io.HprofReader;
import com.squareup.haha.perflib.ArrayInstance;
import com.squareup.haha.perflib.ClassInstance;
import com.squareup.haha.perflib.ClassObj;
import com.squareup.haha.perflib.HprofParser;
import com.squareup.haha.perflib.Instance;
import com.squareup.haha.perflib.RootObj;
import com.squareup.haha.perflib.Snapshot;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed heap dump. HAHA parses the HPROF and computes dominators, retained sizes and shortest
 * paths to the GC roots; this model hands out one HeapObject per HAHA instance, so objects compare
 * by identity.
 */
public class HeapSnapshot {

    final Snapshot snapshot;

    private final Map<Instance, HeapObject> objects = new IdentityHashMap<>();

    private HeapSnapshot(Snapshot snapshot) {
        this.snapshot = snapshot;
    }

    public static HeapSnapshot create(HprofReader reader) {
        return new HeapSnapshot(new HprofParser(reader.getBuffer()).parse());
    }

    /**
     * Fills each object's immediate dominator, retained size, distance to a GC root and next hop
     * towards it.
     */
    public void computeDominators() {
        snapshot.computeDominators();
    }

    /**
     * The classes of that name and every class extending them.
     */
    public Iterable<HeapClass> findClasses(String className) {
        List<HeapClass> classes = new ArrayList<>();
        for (ClassObj classObj : snapshot.findAllDescendantClasses(className)) {
            classes.add((HeapClass) wrap(classObj));
        }
        return classes;
    }

    public Iterable<Heap> getHeaps() {
        List<Heap> heaps = new ArrayList<>();
        for (com.squareup.haha.perflib.Heap heap : snapshot.getHeaps()) {
            heaps.add(new Heap(heap));
        }
        return heaps;
    }

    /**
     * Every object reachable from a GC root.
     */
    public List<HeapObject> getObjects() {
        List<HeapObject> reachable = new ArrayList<>();
        for (Instance instance : snapshot.getReachableInstances()) {
            reachable.add(wrap(instance));
        }
        return reachable;
    }

    synchronized HeapObject wrap(Instance instance) {
        if (instance == null) {
            return null;
        }
        HeapObject object = objects.get(instance);
        if (object == null) {
            if (instance instanceof RootObj || instance == Snapshot.SENTINEL_ROOT) {
                object = new GcRoot(this, instance);
            } else if (instance instanceof ClassObj) {
                object = new HeapClass(this, (ClassObj) instance);
            } else if (instance instanceof ArrayInstance) {
                object = new HeapArray(this, (ArrayInstance) instance);
            } else if (instance instanceof ClassInstance) {
                object = new HeapInstance(this, (ClassInstance) instance);
            } else {
                object = new GcRoot(this, instance);
            }
            objects.put(instance, object);
        }
        return object;
    }
}
