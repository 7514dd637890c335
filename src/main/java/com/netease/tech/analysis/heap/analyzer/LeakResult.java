package com.netease.tech.analysis.heap.analyzer;

import java.util.ArrayList;
import java.util.List;

/**
 * What the leak check found for one object: its path to a GC root, or why it is no leak.
 */
public class LeakResult {

    private final String className;
    private final long retainedSize;
    private final List<String> traces = new ArrayList<>();
    private final String excludedBy;

    LeakResult(String className, long retainedSize, String trace, String excludedBy) {
        this.className = className;
        this.retainedSize = retainedSize;
        if (trace != null) {
            traces.add(trace);
        }
        this.excludedBy = excludedBy;
    }

    /**
     * The leak's path, from the leaked object to the GC root; empty when no leak was found.
     */
    public List<String> getTraces() {
        return traces;
    }

    @Override
    public String toString() {
        if (excludedBy != null) {
            return "no leak: " + className + " is held through " + excludedBy;
        }
        return "leak: " + className + " retains " + retainedSize + " bytes\n" + (traces.isEmpty() ? "" : traces.get(0));
    }
}
