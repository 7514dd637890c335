package com.netease.tech.analysis.heap.hprof.model;

import com.squareup.haha.perflib.ClassObj;
import com.squareup.haha.perflib.Instance;

import java.util.ArrayList;
import java.util.List;

/**
 * A class of the dump; as an object it holds the static fields.
 */
public class HeapClass extends HeapObject {

    private final ClassObj classObj;

    HeapClass(HeapSnapshot snapshot, ClassObj classObj) {
        super(snapshot, classObj);
        this.classObj = classObj;
    }

    public String getClassName() {
        return classObj.getClassName();
    }

    public HeapClass getSuperClass() {
        return (HeapClass) snapshot.wrap(classObj.getSuperClassObj());
    }

    /**
     * The instances of exactly this class in the heap with that id.
     */
    public List<? extends HeapObject> getHeapInstances(int heapId) {
        List<HeapObject> instances = new ArrayList<>();
        for (Instance instance : classObj.getHeapInstances(heapId)) {
            instances.add(snapshot.wrap(instance));
        }
        return instances;
    }
}
