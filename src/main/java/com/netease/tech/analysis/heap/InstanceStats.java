/*
 * Keeps process-wide size tallies keyed by array element type. addArray adds each array's length
 * times its element size to the counter for that type. addArraySizes passes int arrays whose type
 * already has a counter to SizeCounter.track, and statsFor reads a counter back. reset replaces
 * the map and drops all counters.
 */
package com.netease.tech.analysis.heap;

import com.netease.tech.analysis.heap.hprof.model.HeapArray;
import com.netease.tech.analysis.heap.hprof.model.HeapObject;
import com.netease.tech.analysis.heap.hprof.model.IdKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstanceStats {

    private static Map<IdKey, SizeCounter> instances = new HashMap<>();


    public static void reset() {
        instances = new HashMap<>();
    }
    public static void addArray(HeapArray array) {

        IdKey arrayType = array.getArrayType();
        // Example: a length of 100 with getSize() 4 adds 400 to that type's total. The product is
        // computed in int before it is added.
        int sizeDelta = array.getLength()*arrayType.getSize();

        SizeCounter sizeCounter = instances.get(arrayType);
        if (sizeCounter == null) {
            sizeCounter = new SizeCounter();
            instances.put(arrayType, sizeCounter);
        }
        sizeCounter.add(sizeDelta);
    }

    public static void addArraySizes(List<HeapObject> integerArrays) {
        // Does nothing until addArray has created at least one counter.
        if (instances.size() > 0) {
            for (HeapObject obj: integerArrays) {
                if (HeapUtils.isIntArray(obj)){
                    HeapArray integerArray = (HeapArray)obj;
                    SizeCounter sizeCounter = instances.get(integerArray.getArrayType());
                    if (sizeCounter != null) {
                        sizeCounter.track(integerArray);
                    }
                }
            }
        }
    }

    static SizeCounter statsFor(HeapArray counterArray) {
        return instances.get(counterArray.getArrayType());
    }

    static class SizeCounter {

        public long total = 0;

        long runId = -1;
        private int runCount = 0;

        void add(long size) {
            total += size;
        }

        void track(HeapArray heapArray) {
            // Follows a run of class ids taken from each array's immediate dominator, which must
            // be non-null. A matching id raises runCount, and a different id lowers it. When the
            // count cannot drop further, the run resets. For ids A, A, B, B, C the counts go 1, 2,
            // 1, reset, then C starts at 1.
            long arrayDataId = heapArray.getImmediateDominator().classId;

            if (runId == -1) {
                runId = arrayDataId;
                runCount = 1;
            } else if (runId == arrayDataId) {
                runCount++;

            } else if (runCount > 1) {
                runCount--;

            } else {
                runId = -1;
                runCount = 0;
            }
        }

    }
}
