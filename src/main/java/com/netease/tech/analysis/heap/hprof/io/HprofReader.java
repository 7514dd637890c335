/*
 * Maps an HPROF file into a HAHA buffer once, at construction, which throws IOException for an
 * unreadable file; HeapSnapshot.create passes that buffer to the parser.
 */
package com.netease.tech.analysis.heap.hprof.io;

import com.squareup.haha.perflib.io.HprofBuffer;
import com.squareup.haha.perflib.io.MemoryMappedFileBuffer;

import java.io.File;
import java.io.IOException;

/**
 * An HPROF file opened for reading, memory-mapped through HAHA.
 */
public class HprofReader {

    private final HprofBuffer buffer;

    public HprofReader(File file) throws IOException {
        buffer = new MemoryMappedFileBuffer(file);
    }

    public HprofBuffer getBuffer() {
        return buffer;
    }
}
