package com.netease.tech.analysis.heap;

/**
 * Per-run state of a heap analysis.
 */
public class AnalysisSession {

    /**
     * Starts a run: counts of an earlier snapshot must not mix into this one.
     */
    public static void begin() {
        InstanceStats.reset();
    }
}
