package com.netease.tech.analysis.heap.analyzer;

import com.netease.tech.analysis.heap.HeapUtils;
import com.netease.tech.analysis.heap.LeakTrace;
import com.netease.tech.analysis.heap.hprof.model.GcRoot;
import com.netease.tech.analysis.heap.hprof.model.HeapObject;
import com.netease.tech.analysis.heap.hprof.model.HeapSnapshot;

/**
 * Checks the shortest path from a suspected object to a GC root: a path through an excluded class
 * keeps the object only for a while, any other path is a leak.
 */
public class LeakDetector {

    private final ExclusionRules rules;

    public LeakDetector(ExclusionRules rules) {
        this.rules = rules;
    }

    public LeakResult detect(HeapSnapshot snapshot, HeapObject leaking) {
        String className = HeapUtils.getClassName(leaking);
        for (HeapObject node = leaking.getNextInPath(); node != null && !(node instanceof GcRoot);
                node = node.getNextInPath()) {
            String holder = HeapUtils.getClassName(node);
            if (rules.excludedClasses.containsKey(holder)) {
                return new LeakResult(className, leaking.getRetainedSize(), null,
                        holder + " (" + rules.excludedClasses.get(holder) + ")");
            }
        }
        return new LeakResult(className, leaking.getRetainedSize(), LeakTrace.describe(leaking), null);
    }
}
