package com.netease.tech.analysis.heap.hprof.model;

/**
 * One heap of the dump (app, image, zygote or the default heap).
 */
public class Heap {

    private final com.squareup.haha.perflib.Heap heap;

    Heap(com.squareup.haha.perflib.Heap heap) {
        this.heap = heap;
    }

    public int getId() {
        return heap.getId();
    }
}
